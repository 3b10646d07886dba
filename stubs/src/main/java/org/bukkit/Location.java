// Stand-in of the Paper API: players of the stand-in server stand in no world, so a location
// carries nothing; the plug-in only hands it back to playSound.
package org.bukkit;

public class Location {
}
