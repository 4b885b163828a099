// Stand-in for Paper's GameRules (1.21.11 on): the renamed world rules.
package org.bukkit;

public final class GameRules {
    private GameRules() {}

    public static final GameRule<Boolean> ADVANCE_TIME = GameRule.DO_DAYLIGHT_CYCLE;
    public static final GameRule<Boolean> ADVANCE_WEATHER = GameRule.DO_WEATHER_CYCLE;
    public static final GameRule<Integer> PLAYERS_SLEEPING_PERCENTAGE = GameRule.PLAYERS_SLEEPING_PERCENTAGE;
}
