// Stand-in for an Essentials user: setting the hidden flag is printed by the server.
package com.earth2me.essentials;

import org.bukkit.Server;

public class User {
	private final Server server;
	private final String name;
	private boolean hidden;

	User(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		server.print("Essentials: " + name + " hidden: " + this.hidden);
	}
}
