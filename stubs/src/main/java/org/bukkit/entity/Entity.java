// Stand-in for the Bukkit API: something in the world that events can be about.
package org.bukkit.entity;

public class Entity {
}
