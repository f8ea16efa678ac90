/*
 * Binder that carries a reference to the InjectorService, so a bound client can reach the service
 * instance.
 */
package tunnel;

import android.os.Binder;

import com.telrizo.altaufikvpn.core.InjectorService;

public final class InjectorBinder extends Binder {
    public final InjectorService service;

    public InjectorBinder(InjectorService service) {
        super();
        this.service = service;
    }
}
