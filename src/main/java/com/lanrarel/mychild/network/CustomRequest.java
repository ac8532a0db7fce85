/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.lanrarel.mychild.network;

public class CustomRequest {
}
