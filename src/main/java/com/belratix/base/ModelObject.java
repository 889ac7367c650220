/*
 * Empty base class that the notice types extend, adding no state or behaviour of its own.
 */
package com.belratix.base;

public class ModelObject {
}
