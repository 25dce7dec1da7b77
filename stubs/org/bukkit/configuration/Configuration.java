// Stand-in for the Paper API (not the real one): a root configuration section.
package org.bukkit.configuration;

public class Configuration extends ConfigurationSection {
}
