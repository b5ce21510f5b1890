/*
 * Holds a permission name as a constant that other code can reference.
 */
package com.telnolix.pixelstarships.resources;

public final class Manifest
{

public static final class permission
{
	/**
	 * As a compile-time constant, its value is inlined into the code that uses it.
	 */
	public static final java.lang.String C2D_MESSAGE="com.telnolix.pixelstarships.permission.C2D_MESSAGE";
}
}
