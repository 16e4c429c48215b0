/*
 * Declares an empty interface with no constants or methods, so implementing it adds nothing.
 */
package com.solraria.car.control.data.consts;

public interface MarkerConsts {
}
