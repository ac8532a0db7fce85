/*
 * Empty class with no fields or methods.
 */
package com.lanrarel.mychild.homescreen.utils;

public class Utilsclass {
}
