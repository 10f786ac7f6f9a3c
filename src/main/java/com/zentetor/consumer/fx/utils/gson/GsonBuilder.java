/*
 * Declares a class in this package with no fields or methods.
 */
package com.zentetor.consumer.fx.utils.gson;

public class GsonBuilder {
}
