/*
 * Base type for outgoing events that write themselves into a query being built in a StringBuilder.
 */
package com.zentetor.consumer.fx.communication;

abstract class OutgoingParserEvent {
	public abstract void serialize(StringBuilder query);
}
