/*
 * Drives the plugin through scripted console lines in StandInServer and checks the text the server
 * prints: sender messages, tab-list names, chat lines and tab completions. Each call to run builds
 * a new server on the same @TempDir, so a second run in one test restarts the plugin over the
 * files the first run saved. A step may also be a Runnable, which runs between two lines and lets
 * a test edit config.yml on disk before a reload.
 */
package com.BradaZo.KaribouPrefix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BradaZo.KaribouPrefix.managers.PrefixManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the plug-in in the stand-in server, as console lines, and reads what the server prints. */
class KaribouPrefixTest {
    /**
     * Alice joins with karibouprefix.prefix.vip on top of the default permissions, while Bob joins
     * with the defaults only, which is why Bob can list and complete only member.
     */
    private static final String ALICE = "join Alice karibouprefix.prefix.vip";

    /**
     * JUnit gives each test a new folder, used as the plugins folder, so config.yml and saved
     * prefixes live under its KaribouPrefix subfolder.
     */
    @TempDir
    File plugins;
    /**
     * The server is kept in a field so that, after run returns, a test can still reach the plugin
     * and the online players.
     */
    private StandInServer server;

    @Test
    void setShowsThePrefixAndRefusesUnknownOrForbiddenOnes() throws Exception {
        // The admin prefix is refused for lack of permission, and nope is refused as unknown.
        String output = run(ALICE, "Alice /prefix set vip", "Alice /prefix set admin", "Alice /prefix set nope");
        assertTrue(output.contains("[tab list] Alice: <gold>[VIP] Alice"), output);
        assertTrue(output.contains("[Alice] <green>Your prefix has been changed."), output);
        assertTrue(output.contains("[Alice] <red>You don't have permission."), output);
        assertTrue(output.contains("[Alice] <red>Unknown or invalid prefix."), output);
    }

    @Test
    void removeClearsThePrefix() throws Exception {
        String output = run(ALICE, "Alice /prefix set vip", "Alice /prefix remove");
        // endsWith checks that the plain tab-list name and the removal message are the last two
        // lines, in that order.
        assertTrue(output.endsWith("[tab list] Alice: Alice\n[Alice] <yellow>Your prefix has been removed.\n"), output);
    }

    @Test
    void listShowsOnlyUsablePrefixes() throws Exception {
        String output = run(ALICE, "join Bob", "Alice /prefix list", "Bob /prefix list");
        assertTrue(output.contains("[Alice] Available prefixes: member, vip"), output);
        // The trailing newline proves that nothing follows member on Bob's line.
        assertTrue(output.contains("[Bob] Available prefixes: member\n"), output);
    }

    @Test
    void wrongArgumentsGiveUsageAndConsoleIsRefused() throws Exception {
        String output = run(ALICE, "Alice /prefix set", "console /prefix list");
        // The backslash is how MiniMessage serialization escapes a literal "<" in the text the
        // sender prints.
        assertTrue(output.contains("[Alice] Usage: /prefix set \\<prefix>, /prefix remove, /prefix list"), output);
        assertTrue(output.contains("[console] This command can only be used by a player."), output);
    }

    @Test
    void chatFollowsChatFormat() throws Exception {
        String output = run(ALICE, "join Bob", "Alice /prefix set vip", "Alice hello", "Bob hi");
        // In chat the prefix's tag is closed before the name, unlike the tab-list line.
        assertTrue(output.contains("[chat] <gold>[VIP] </gold>Alice: hello"), output);
        assertTrue(output.contains("[chat] Bob: hi"), output);
    }

    @Test
    void prefixIsKeptAcrossRestartsAndReadableByOtherPlugins() throws Exception {
        run(ALICE, "Alice /prefix set vip");
        // The second run restarts the plugin over the same folder, and Alice rejoins without the
        // vip permission but still shows the saved prefix.
        String output = run("join Alice", "join Bob");
        assertTrue(output.contains("[tab list] Alice: <gold>[VIP] Alice"), output);

        PrefixManager manager = ((KaribouPrefix) server.getPlugin()).getPrefixManager();
        // Online players come back in join order, so Alice gives "[vip]" and Bob, who has no
        // prefix, gives "".
        assertEquals(List.of("[vip]", ""), server.getOnlinePlayers().stream()
                .map(player -> manager.getFormattedPrefix(player.getUniqueId())).toList());
    }

    @Test
    void reloadAppliesTheEditedConfigForAdminsOnly() throws Exception {
        // Bob, who is not an admin, is refused the reload; the bare console command prints the
        // usage line that marks where the edits start. The edits then change the member text and
        // rename the vip key to gone before the console reloads.
        String output = run(ALICE, "join Bob", "Alice /prefix set vip", "Bob /prefix set member",
                "Bob /karibouprefix reload", "console /karibouprefix",
                editConfig("<gray>[Member]</gray>", "<aqua>[Friend]</aqua>"), editConfig("  vip:", "  gone:"),
                "console /karibouprefix reload", "Alice /prefix list");
        assertTrue(output.contains("[Bob] <red>You don't have permission."), output);
        // Only the output after the marker is checked, so the pre-reload tab-list lines cannot
        // satisfy these assertions.
        String afterReload = output.substring(output.indexOf("[console] Usage: /karibouprefix reload"));
        // Alice's vip prefix no longer exists after the reload, so her tab-list name goes back to
        // plain.
        assertTrue(afterReload.contains("[tab list] Alice: Alice\n"), afterReload);
        assertTrue(afterReload.contains("[tab list] Bob: <aqua>[Friend] Bob"), afterReload);
        assertTrue(afterReload.contains("[console] KaribouPrefix configuration reloaded."), afterReload);
        assertTrue(afterReload.contains("[Alice] Available prefixes: member, gone"), afterReload);
    }

    @Test
    void tabCompletesSubcommandsAndUsablePrefixes() throws Exception {
        // A trailing space leaves an empty last argument, so "/prefix " offers all three
        // subcommands, "/prefix set " offers only member to Bob, and "/prefix remove " prints an
        // empty "[tab] ".
        String output = run("join Bob", "tab Bob /prefix ", "tab Bob /prefix r", "tab Bob /prefix set ",
                "tab Bob /prefix set M", "tab Bob /prefix remove ", "tab console /karibouprefix ",
                "tab console /karibouprefix reload ");
        assertEquals(List.of("[tab] set, remove, list", "[tab] remove", "[tab] member", "[tab] member", "[tab] ",
                "[tab] reload", "[tab] "), output.lines().filter(line -> line.startsWith("[tab] ")).toList());
    }

    private String run(Object... steps) throws Exception {
        // A step is either a String, fed to the server as a console line, or a Runnable, run in
        // the gap before the next line.
        Iterator<Object> pending = List.of(steps).iterator();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        server = new StandInServer(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
        // The server pulls one line at a time and handles it before asking again, so each Runnable
        // runs after the earlier lines are done. Returning null ends the loop, which disables the
        // plugin and waits for its tasks, so the output is complete when run returns.
        server.run(new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() {
                while (pending.hasNext()) {
                    Object step = pending.next();
                    if (step instanceof String line) {
                        return line;
                    }
                    ((Runnable) step).run();
                }
                return null;
            }
        });
        return output.toString(StandardCharsets.UTF_8);
    }

    private Runnable editConfig(String from, String to) {
        return () -> {
            try {
                Path config = plugins.toPath().resolve("KaribouPrefix/config.yml");
                // This is a plain text replacement: if from is absent the file is rewritten
                // unchanged.
                Files.writeString(config, Files.readString(config).replace(from, to));
            } catch (IOException exception) {
                // Runnable cannot throw IOException, so the error is rethrown unchecked and
                // surfaces from the server loop.
                throw new UncheckedIOException(exception);
            }
        };
    }
}
