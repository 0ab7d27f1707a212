package com.pririto.http.async;

/**
 * Implementers return the value as bytes; the method name says they are already escaped.
 */
public interface JsonValueInterface
{
	public byte[] getEscapedJsonValue();
}
