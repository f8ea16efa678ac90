// Stand-in for Play in-app update's component that hands out the update manager.
package app.update;

import android.content.Context;

import app.common.MultiCallback;

public class UpdateComponent {
    public final Provider provider;

    public UpdateComponent(MultiCallback contextHolder) {
        provider = new Provider((Context) contextHolder.target);
    }

    public static final class Provider {
        public final Context context;

        public Provider(Context context) {
            this.context = context;
        }

        public Object zza() {
            return new UpdateClient(context);
        }
    }
}
