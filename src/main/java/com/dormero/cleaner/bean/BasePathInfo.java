/*
 * Base for path records: database id, row id (-1 unless set), path, path type (101 unless set) and
 * extra info, copied field by field through clone.
 */
package com.dormero.cleaner.bean;

/**
 * 基础的包含目录信息和类型
 *
 */
public abstract class BasePathInfo implements Cloneable {
  public long dbId;
  public String path;
  public long rowId = -1;
  public int pathType = 101;
  public String extraInfo;

  @Override
  public BasePathInfo clone() {
    try {
      return (BasePathInfo) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
