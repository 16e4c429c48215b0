/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.solraria.car.control;

public final class ControlReserved
{
}
