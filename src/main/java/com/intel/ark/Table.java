/*
 * Holds a table name and its key column names, and copies the caller's array element by element.
 */
package com.intel.ark;

class Table {

  public String Name;
  public String[] KeyColumns;

  public Table(String name, String[] keyColumns) {
    Name = name;
    KeyColumns = new String[keyColumns.length];
    for (int i = 0; i < keyColumns.length; i++) KeyColumns[i] = keyColumns[i];
  }
}
