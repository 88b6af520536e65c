// Stand-in for the Bukkit API: the materials that the plugins and the host name.
package org.bukkit;

public enum Material {
	STONE, STONE_PLATE, WOOD_PLATE, TRIPWIRE
}
