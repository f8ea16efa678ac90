/*
 * Gives a read-side view of server and account settings over the application-wide preferences,
 * resolving each value by a precedence of overrides. Writes go through an EncryptingEditor, so
 * they are encoded like other preference writes.
 */
package app.settings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telrizo.altaufikvpn.telrizoApplication;

public final class ServerPrefs {
  public final SharedPreferences prefs;

  public final Editor editor;

  public ServerPrefs() {
    prefs = telrizoApplication.prefs;

    // The cast requires telrizoApplication.prefs to be an AppPreferences; otherwise construction
    // throws ClassCastException.
    editor = new EncryptingEditor((AppPreferences) prefs);
  }

  public final String getHost() {

    // Host precedence: custom_tweak together with TunMode 3 returns CUSTOM_PAYLOAD; otherwise
    // custom_server returns vHost; otherwise SSH_HOST is used.
    if (prefs.getBoolean("custom_tweak", false) && getTunMode() == 3) {
      return prefs.getString("CUSTOM_PAYLOAD", "");
    } else if (prefs.getBoolean("custom_server", false)) {
      return prefs.getString("vHost", "");
    }

    return  prefs.getString("SSH_HOST", "203.0.113.10");
  }

  public final int getSshPort() {
    // With custom_server on and vPort unset, the empty default makes parseInt throw
    // NumberFormatException, and the same holds for the other port getters.
    return Integer.parseInt(prefs.getBoolean("custom_server", false) ? prefs.getString("vPort", "") : prefs.getString("SSH_PORT", "22"));
  }

  public final int getDropbearPort() {
    return Integer.parseInt(prefs.getBoolean("custom_server", false) ? prefs.getString("vDropBear", "") : prefs.getString("SSH_Dropbear", "555"));
  }

  public final int getSslPort() {
    return Integer.parseInt(prefs.getBoolean("custom_server", false) ? prefs.getString("vSsl", "") : prefs.getString("SSL_PORT", "443"));
  }

  public final String getUsername() {
    // Credential precedence is custom_server, then use_vip, then the regular keys, and getPassword
    // follows the same order.
    return prefs.getBoolean("custom_server", false) ? prefs.getString("vUsern", "") : prefs.getBoolean("use_vip", false) ? prefs.getString("VIPUSERNAME", "") : prefs.getString("USERNAME", "acmevpn");
  }

  public final String getPassword() {
    return prefs.getBoolean("custom_server", false) ? prefs.getString("vPassw", "") : prefs.getBoolean("use_vip", false) ? prefs.getString("VIPPASSWORD", "") : prefs.getString("PASSWORD", "acmevpn");
  }

  public final int getTunMode() {
    return prefs.getInt("TunMode", 0);
  }

  public final void setSshHost(String host) {
    editor.putString("SSH_HOST", host).apply();
  }

  public final void setDirectPEnabled(boolean enabled) {
    editor.putBoolean("DirectPEnable", enabled).apply();
  }
}
