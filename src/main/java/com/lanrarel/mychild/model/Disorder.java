/*
 * Serializable type whose only member is its serialization version.
 */
package com.lanrarel.mychild.model;

import java.io.Serializable;

public class Disorder implements Serializable {

    static final long serialVersionUID = 1010L;
}
