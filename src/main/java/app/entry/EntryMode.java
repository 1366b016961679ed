/*
 * Defines a two-constant enum, SINGLE_ENTRY or MULTIPLE_ENTRY, with no other members.
 */
package app.entry;

public enum EntryMode { SINGLE_ENTRY, MULTIPLE_ENTRY }
