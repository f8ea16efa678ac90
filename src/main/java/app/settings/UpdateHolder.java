/*
 * Wraps a single UpdateManager, given at construction, in a final field.
 */
package app.settings;

import com.telrizo.altaufikvpn.util.UpdateManager;

public final class UpdateHolder {
  public final UpdateManager updateManager;

  public UpdateHolder(UpdateManager updateManager) {
    this.updateManager = updateManager;
  }
}
