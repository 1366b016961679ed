/*
 * The ways the layout direction can be chosen: from the text, always right-to-left, or from the
 * interface language.
 */
package model;

public enum LayoutDirection { FROM_TEXT, RIGHT_TO_LEFT, FROM_INTERFACE_LANGUAGE }
