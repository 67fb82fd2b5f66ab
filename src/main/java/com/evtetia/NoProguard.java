package com.evtetia;

/** Marker for classes whose names must survive code shrinking. */
public interface NoProguard {
}
