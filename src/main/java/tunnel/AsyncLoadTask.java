/*
 * Background task with two modes fixed by the constructor. Mode 0 downloads a URL as text and
 * reports to a ResultCallback. Mode 1 lists the launchable apps of other packages and fills a
 * picker's list. doInBackground does the work off the UI thread, and onPostExecute hands the
 * result to deliverResult or showApps on the UI thread. The payload and owner fields hold
 * mode-specific objects and are cast by mode, so they must match the constructor that was used.
 */
package tunnel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telrizo.altaufikvpn.activities.SettingsActivity;

import ui.ConnectionTimer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import apps.AppAdapter;
import apps.AppEntry;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class AsyncLoadTask extends AsyncTask {
  /**
   * 0 comes from the URL constructor and 1 from the picker constructor; any other value falls into
   * the default branches, which act as mode 1.
   */
  public final int mode;
  public final Object payload;
  public final Object owner;

  public AsyncLoadTask(String url, ResultCallback callback) {
    super();
    this.mode = 0;
    this.payload = url;
    this.owner = callback;
  }

  public AsyncLoadTask(ConnectionTimer picker, SettingsActivity activity) {
    super();
    this.mode = 1;
    this.payload = picker;
    this.owner = activity;
  }

  @Override
  public final void onPreExecute() {
    switch (this.mode) {
      case 0:
        ((ResultCallback) this.owner).onStart();
        break;
      default:
        super.onPreExecute();
        break;
    }
  }

  @Override
  public final Object doInBackground(Object[] args) {
    switch (this.mode) {
      case 0:
        return fetchUrl(args);
      default:
        return loadLaunchableApps(args);
    }
  }

  private String fetchUrl(Object[] args) {
    String line;
    String text = (String) this.payload;
    String error = "error";
    DefaultHttpClient httpClient = new DefaultHttpClient();
    try {
      if (!text.startsWith("http")) {
        text = "http://" + text;
      }
      URL requestUrl = new URL(text);
      HttpGet httpGet = new HttpGet(requestUrl.toURI());
      InputStream responseStream = httpClient.execute(httpGet).getEntity().getContent();
      // Lines are joined with no separator because readLine drops line endings, so a body of
      // "a\nb" arrives as "ab".
      BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
      StringBuilder content = new StringBuilder();
      while ((line = reader.readLine()) != null) {
        content.append(line);
      }
      responseStream.close();
      return content.toString();
    } catch (Exception e) {
      return error;
    } finally {
      // Runs on success and on failure alike, releasing the client's connections.
      httpClient.getConnectionManager().shutdown();
    }
  }

  private ArrayList loadLaunchableApps(Object[] args) {
    Context context = (Context) this.owner;
    PackageManager pm = context.getPackageManager();
    ArrayList apps = new ArrayList();
    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> resolved = pm.queryIntentActivities(mainIntent, 0);
    for (ResolveInfo info : resolved) {
      // Leaves out this app's own launcher entries.
      if (info.activityInfo.packageName.equals(context.getPackageName())) {
        continue;
      }
      AppEntry entry = new AppEntry();
      entry.label = info.loadLabel(pm).toString();
      ActivityInfo activityInfo = info.activityInfo;
      entry.packageName = activityInfo.packageName;
      entry.icon = activityInfo.loadIcon(pm);
      apps.add(entry);
    }
    return apps;
  }

  @Override
  public void onCancelled() {
    switch (this.mode) {
      case 0:
        super.onCancelled();
        ((ResultCallback) this.owner).onCancel();
        break;
      default:
        super.onCancelled();
        break;
    }
  }

  @Override
  public final void onPostExecute(Object result) {
    switch (this.mode) {
      case 0:
        deliverResult((String) result);
        break;
      default:
        showApps((ArrayList) result);
        break;
    }
  }

  private void deliverResult(String result) {
    String error = "error";
    ResultCallback cb = (ResultCallback) this.owner;
    try {
      // Exceptions thrown by onResult are caught below as well and reported through onError.
      if (result.equals(error)) {
        cb.onError();
      } else {
        cb.onResult(result);
      }
    } catch (Exception e) {
      cb.onError();
    }
  }

  private void showApps(ArrayList result) {
    ConnectionTimer picker = (ConnectionTimer) this.payload;
    picker.apps = result;
    RecyclerView recyclerView = (RecyclerView) picker.recyclerView;
    // The views are changed here because onPostExecute runs on the UI thread; the search box and
    // list appear only after loading ends and the progress bar is hidden.
    recyclerView.setAdapter(new AppAdapter(picker, result));
    ProgressBar progressBar = (ProgressBar) picker.progressBar;
    progressBar.setVisibility(View.GONE);
    EditText searchBox = (EditText) picker.searchBox;
    searchBox.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.VISIBLE);
  }

}
