package binder;

/** A binder that a bound service of the app hands to its clients. */
public interface ServiceBinding {
}
