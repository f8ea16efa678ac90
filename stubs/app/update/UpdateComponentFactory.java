// Stand-in for Play in-app update's holder of the shared component.
package app.update;

public class UpdateComponentFactory {
    public static UpdateComponent component;
}
