package com.lanrarel.mychild.model;

/**
 * Only named as the element type of an unused home screen list; it has no members.
 */
public class HomeScreen {
}
