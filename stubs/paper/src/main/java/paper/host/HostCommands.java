// The host's command registrar: the brigadier dispatcher that Paper's lifecycle COMMANDS event hands to plug-ins.
package paper.host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

public final class HostCommands implements Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<LifecycleEventHandler<? super ReloadableRegistrarEvent<Commands>>> handlers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    <E extends LifecycleEvent> void register(LifecycleEventType<?, ? extends E> type, LifecycleEventHandler<? super E> handler) {
        // Handlers for any other lifecycle event type are dropped and never run, where Paper's
        // lifecycle manager runs those too.
        if (type == LifecycleEvents.COMMANDS) handlers.add((LifecycleEventHandler<? super ReloadableRegistrarEvent<Commands>>) handler);
    }

    /** Runs the COMMANDS handlers, as Paper does once the plug-ins are enabled. */
    void fireCommandsEvent() {
        ReloadableRegistrarEvent<Commands> event = () -> this;
        handlers.forEach(handler -> handler.run(event));
    }

    @Override public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /**
     * The description is ignored and no namespaced labels are added, unlike Paper, which also
     * registers each label under its plug-in's namespace.
     */
    @Override public Set<String> register(LiteralCommandNode<CommandSourceStack> node, String description, Collection<String> aliases) {
        Set<String> labels = new LinkedHashSet<>();
        dispatcher.getRoot().addChild(node);
        labels.add(node.getLiteral());
        for (String alias : aliases) {
            LiteralArgumentBuilder<CommandSourceStack> copy = LiteralArgumentBuilder.<CommandSourceStack>literal(alias).requires(node.getRequirement()).executes(node.getCommand());
            node.getChildren().forEach(copy::then);
            dispatcher.register(copy);
            labels.add(alias);
        }
        return labels;
    }

    /** Runs a command line for a sender; a syntax error goes back to the sender in red. */
    public void execute(CommandSender sender, String line) {
        Entity executor = sender instanceof Entity entity ? entity : null;
        CommandSourceStack source = new Source(sender, executor);
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            sender.sendMessage(Component.text(e.getMessage(), NamedTextColor.RED));
        }
    }

    private record Source(CommandSender getSender, Entity getExecutor) implements CommandSourceStack {}
}
