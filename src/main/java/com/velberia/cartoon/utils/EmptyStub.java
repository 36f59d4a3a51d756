package com.velberia.cartoon.utils;

/**
 * This class does nothing
 */
public class EmptyStub {
}
