/*
 * Names the buttons a dialog can show; OK is the only one.
 */
package model;

public enum DialogButton { OK }
