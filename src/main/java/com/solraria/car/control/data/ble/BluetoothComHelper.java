/*
 * Sends vehicle commands over BLE with one of two authentication flows, keeping pending requests
 * in a FIFO queue between the steps. When the device supports NFC2, a command is queued and a
 * GET_RND frame asks the vehicle for a random; notifyRandomReceived passes that random to
 * SecurityTokenRequester, whose RandomChallengeCallback polls the queue and writes the answer.
 * Otherwise a token pair is taken from the token content provider, part 1 is written to TOKEN_1
 * and part 2 is queued, and notifyTokenPart1Sent then writes it to TOKEN_2. Each notify method
 * advances a flow, so it must only be called after the matching step.
 */
package com.solraria.car.control.data.ble;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.service.GenericBluetoothService;
import com.solraria.car.control.tools.HexStringConverter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public final class BluetoothComHelper {
	Context context;
	/**
	 * Key bytes appended to frames: token frames use bytes 0-1 and 2-3, so at least 4 bytes are
	 * needed, while the 9-byte random frames leave room for at most 4.
	 */
	byte[] keyBytes;
	/**
	 * The head of the queue is the request in progress. Both flows share this queue, and NFC2
	 * requests are the ones with a null payload.
	 */
	Queue<SecurityRequest> pendingActions = new LinkedList<>();

	public BluetoothComHelper(Context mContext, byte[] mKeyBytes) {
		this.context = mContext;
		this.keyBytes = mKeyBytes;
	}

	public final void clearPendingActions() {
		pendingActions = new LinkedList<SecurityRequest>();
	}

	public final boolean hasPendingAction() {
		return pendingActions.peek() != null;
	}

	/**
	 * Vehicle action
	 * 
	 * @param command action to send to the vehicle
	 * @param service service used to write the characteristics
	 */

	public final void doVehicleAction(BleCommand command, GenericBluetoothService service) {
		// A repeat of the head command is not sent again. Instead the whole queue is emptied 2000
		// ms later, e.g. calling UNLOCK twice before the first finishes sends one UNLOCK frame and
		// then resets the queue.
		SecurityRequest oldRequest = pendingActions.peek();
		if (oldRequest != null && oldRequest.getCommand() == command) {
			Logger.log(Log.WARN, "BluetoothComHelper", "doVehicleAction() Previous action is exactly the same");
			new Handler(Looper.getMainLooper()).postDelayed(new QueueClearTask(this), 2000);
		} else {
			if (SekorManager.getInstance().isDeviceSupportNFC2(context)) {
				Logger.log(Log.VERBOSE, "BluetoothComHelper", "doVehicleAction() Device support NFC, request random to vehicle");
				// Store pending request
				pendingActions.add(new SecurityRequest(command, null));
				// Ask random to vehicle (1st step)
				byte[] payload = new byte[9];
				// The frame is 9 bytes: byte 0 is GET_RND (0x10) and the other 8 stay zero.
				Arrays.fill(payload, (byte) 0x00);
				System.arraycopy(new byte[] { BleCommand.GET_RND.getValue() }, 0, payload, 0, 1);
				service.writeCharacteristic(CharacteristicKey.KEY, payload);
			} else {
				TokenPair tokens = requestTokenPair(command);
				if (tokens == null) {
					Logger.log(Log.WARN, "BluetoothComHelper", "doVehicleAction() No more tokens");
				} else {
					Logger.log(Log.WARN, "BluetoothComHelper", "doVehicleAction() Send check token part 1");
					// Store pending request
					pendingActions.add(new SecurityRequest(command, tokens.tokenPart2));
					// Send tokens (first step)
					service.writeCharacteristic(CharacteristicKey.TOKEN_1,
							tokens.tokenPart1);
				}
			}
		}
	}

	/**
	 * Second NFC2 step: the queued request is only peeked here; RandomChallengeCallback polls it
	 * once the SIM service returns a token.
	 */
	public final void notifyRandomReceived(byte[] challenge,
			GenericBluetoothService service) {
		TokenCallback callback = new RandomChallengeCallback(this, service);

		// Request token if needed
		if (pendingActions.peek() != null) {
			Logger.log(Log.INFO, "BluetoothComHelper",
					"notifyRandomReceived() Random received, request T2");
			new SecurityTokenRequester(this, callback)
					.requestSecurityToken(challenge);
		} else {
			Logger.log(Log.WARN, "BluetoothComHelper",
					"notifyRandomReceived() Random received but no action in queue");
		}
	}

	/**
	 * Only a head request that carries a payload, i.e. one from the token flow, is sent; poll
	 * removes it so the next command can proceed.
	 */
	public final void notifyTokenPart1Sent(GenericBluetoothService service) {
		SecurityRequest oldRequest = pendingActions.peek();
		if (oldRequest != null && oldRequest.getPayload() != null) {
			Logger.log(Log.INFO, "BluetoothComHelper",
					"notifyTokenPart1Sent() Token part 1 successfully sent, now send part 2");
			service.writeCharacteristic(CharacteristicKey.TOKEN_2, pendingActions.poll().getPayload());
		} else {
			Logger.log(Log.WARN, "BluetoothComHelper",
					"notifyTokenPart1Sent() no action in Queue with token 2 in it");
		}
	}

	/**
	 * Answers a random for a command passed in directly rather than taken from the queue. In the
	 * NFC2 flow the command travels inside the callback and nothing is queued, while the token
	 * flow queues part 2 as in doVehicleAction.
	 */
	public final void notifyRandomNotRequested(byte[] challenge,
			BleCommand command, GenericBluetoothService service) {
		if (SekorManager.getInstance().isDeviceSupportNFC2(context)) {
			Logger.log(Log.INFO, "BluetoothComHelper",
					"notifyRandomNotRequested() Random received, request T2");
			new SecurityTokenRequester(this, new RandomNotRequestedCallback(
					this, command, service)).requestSecurityToken(challenge);
		} else {
			TokenPair tokens = requestTokenPair(command);
			if (tokens == null) {
				Logger.log(Log.WARN, "BluetoothComHelper",
						"notifyRandomNotRequested() No more tokens");
			} else {
				// Store pending request
				pendingActions.add(new SecurityRequest(command, tokens.tokenPart2));
				// Send tokens (first step)
				service.writeCharacteristic(CharacteristicKey.TOKEN_1, tokens.tokenPart1);
			}
		}
	}

	/**
	 * Takes the oldest row by _id from the token provider and deletes it so each token is used
	 * once. It then builds two 19-byte frames: byte 0 is the command, bytes 1-16 are the first 16
	 * bytes of the hex-decoded token part, and bytes 17-18 are two key bytes (0-1 for part 1, 2-3
	 * for part 2). For UNLOCK, both frames start with 0x02. Returns null when the provider gives
	 * no row.
	 */
	private TokenPair requestTokenPair(BleCommand command) {
		TokenPair tokens = null;
		Logger.log(Log.VERBOSE, "BluetoothComHelper",
				"requestAndBuildCheckFromDB() Request check tokens");
		Cursor token = context.getContentResolver().query(
				CarControlUris.tokenUri, null, null, null, "_id ASC");
		if (token != null  && token.moveToFirst()) {
			byte[] tokenPart1 = HexStringConverter
					.hexStringToByteArray(token
							.getString(token
									.getColumnIndex("tokens_token_part_1")));
			byte[] tokenPart2 = HexStringConverter
					.hexStringToByteArray(token
							.getString(token
									.getColumnIndex("tokens_token_part_2")));
			context.getContentResolver().delete(
					CarControlUris.tokenUri,
					"_id = ?",
					new String[] { token.getString(token
							.getColumnIndex("_id")) });

			byte[] preToken = new byte[19];
			System.arraycopy(new byte[] { command.getValue() }, 0, preToken, 0, 1);
			System.arraycopy(tokenPart1, 0, preToken, 1, 16);
			System.arraycopy(keyBytes, 0, preToken, 17, 2);

			byte[] preToken2 = new byte[19];
			System.arraycopy(new byte[] { command.getValue() }, 0, preToken2,
					0, 1);
			System.arraycopy(tokenPart2, 0, preToken2, 1, 16);
			System.arraycopy(keyBytes, 2, preToken2, 17, 2);
			// A query that returned fewer than six rows asks SekorManager for more tokens; an
			// empty result asks too, in the else branch.
			if (token.getCount() < 6) {
				SekorManager.getInstance().requestCarTokens(context);
			}
			token.close();
			tokens = new TokenPair(this, preToken, preToken2);
		} else {
			// No more tokens
			SekorManager.getInstance().requestCarTokens(context);
			if (token != null) {
				token.close();
			}
		}
		return tokens;
	}
}
