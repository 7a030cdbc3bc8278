/*
 * Stand-in for Minecraft's GameProfileArgument: a player name, resolved when the command runs.
 * Selectors such as @a are left out; no caller needs them.
 */
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Reads a name up to the next space; completes the names of online players. */
public class GameProfileArgument implements ArgumentType<String> {
    public static GameProfileArgument gameProfile() {
        return new GameProfileArgument();
    }

    /**
     * The profile of the named player: online first, else the server's profile cache of players
     * seen before. An unknown name is an error.
     */
    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String player = context.getArgument(name, String.class);
        MinecraftServer server = context.getSource().getServer();
        ServerPlayer online = server.getPlayerList().getPlayerByName(player);
        if (online != null) {
            return List.of(online.getGameProfile());
        }
        return List.of(server.getProfileCache().get(player).orElseThrow(() ->
                new SimpleCommandExceptionType(() -> "That player does not exist").create()));
    }

    @Override
    public String parse(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        MinecraftServer server = ((CommandSourceStack) context.getSource()).getServer();
        return SharedSuggestionProvider.suggest(
                server.getPlayerList().getPlayers().stream().map(p -> p.getGameProfile().getName()), builder);
    }
}
