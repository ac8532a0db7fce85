/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanrarel.mychild.homescreen;

public class GetQuestions {
}
