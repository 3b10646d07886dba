// Stand-in of the Paper API: calls each @EventHandler in EventPriority order and skips
// ignoreCancelled ones once the event is cancelled.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A handler that throws ends callEvent with an IllegalStateException, where Paper logs the error
 * and runs the remaining handlers; only public handler methods are registered.
 */
public class PluginManager {
  private record Handler(Listener listener, Method method, EventHandler info) {}

  private final List<Handler> handlers = new ArrayList<>();

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    for (Method method : listener.getClass().getMethods()) {
      var info = method.getAnnotation(EventHandler.class);
      if (info != null && method.getParameterCount() == 1)
        handlers.add(new Handler(listener, method, info));
    }
    handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
  }

  public void callEvent(Event event) {
    for (var handler : handlers) {
      if (!handler.method().getParameterTypes()[0].isInstance(event)
          || handler.info().ignoreCancelled() && event.isCancelled())
        continue;
      try {
        handler.method().invoke(handler.listener(), event);
      } catch (InvocationTargetException e) {
        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
