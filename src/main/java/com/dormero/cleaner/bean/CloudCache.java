/*
 * Request body whose single field o is serialized under the JSON key of that name.
 */
package com.dormero.cleaner.bean;

import java.util.List;

/**
 * Body of the cloud junk-rule request: the package names to look up, sent as JSON key "o".
 */
public class CloudCache {
  public List<String> o;
}
