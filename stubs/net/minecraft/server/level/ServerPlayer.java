package net.minecraft.server.level;

import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemCooldowns;

/** Stand-in for the game's server-side player, with the operator state that grants permissions. */
public class ServerPlayer extends Player {
    private boolean operator;

    public ServerPlayer(ServerLevel level, ItemCooldowns cooldowns) {
        super(level, cooldowns);
        level.addPlayer(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** An operator holds every permission; other players hold none of the command permissions. */
    public PermissionSet permissions() {
        return permission -> operator;
    }

    public void setOperator(boolean operator) {
        this.operator = operator;
    }
}
