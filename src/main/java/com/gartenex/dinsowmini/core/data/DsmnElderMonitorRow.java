/*
 * Rows report a data type and a row type; only the data type can be changed.
 */
package com.gartenex.dinsowmini.core.data;

public interface DsmnElderMonitorRow {
  int getDataType();

  int getRowType();

  void setDataType(int dataType);

}
