/*
 * Tests the mod's items and blocks in the running game. It checks the champagne push seen on the
 * client and the server's particle log, and the wall command generator's chat line and the summon
 * it gives. It also checks the registries for items, effects, the creative tab and blocks with
 * their slipperiness, the ice check under a boat, and the mic's placed state and shape.
 * Play.listen is installed once for the class, and id() builds the registry key from the mod id
 * and a path.
 */
package uk.co.pelnonia.bodkin_boats.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3959;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.blocks.BlockAndBlockItem;
import uk.co.pelnonia.bodkin_boats.blocks.BodkinBoatBlocks;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntity;
import uk.co.pelnonia.bodkin_boats.items.BodkinBoatItems;

/** The mod's items and blocks as a player uses them (the game calls an item's use on both sides on a right-click). */
class ItemsAndBlocksTest extends GameTestBase {
    @BeforeAll
    static void listen() throws Exception {
        Play.listen(game);
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655(BodkinBoats.MOD_ID, path);
    }

    @Test
    void champagneSpraysParticlesAndPushesTheDrinkerBack() {
        class_746 me = game.client().field_1724;
        assertTrue(printed(run("/give Player bodkin_boats:champagne", 2), "Gave 1 [Champagne] to Player"));
        run("/tp 0 64 0 0 0", 2);
        // Velocity is zeroed first so the push can be read exactly: after use, the field_1350 part
        // is -0.5 and field_1352 stays 0.
        me.method_18799(class_243.field_1353);
        run("use", 0);
        assertEquals(-0.5, me.method_18798().field_1350, 1e-6);
        assertEquals(0, me.method_18798().field_1352, 1e-6);
        // After one tick the server has handled the use as well: the champagne is still in the
        // main hand, and the last particle line ends with x10 at the player's method_33571
        // position.
        game.tick(1);
        assertSame(BodkinBoatItems.CHAMPAGNE, game.player().method_5998(class_1268.field_5808).getItem());
        String spray = game.server().method_30002().particleLog.getLast();
        assertTrue(spray.endsWith("x10 at " + game.player().method_33571()), spray);
    }

    @Test
    void wallSummonGeneratorTellsTheCommandForTheBlockWhichSummonsAWall() {
        run("/give Player bodkin_boats:wall_summon_command_generator", 2);
        // Using the generator on 10, 64, -3 must print exactly one chat line, the summon command
        // for that block. Running that command puts a WallEntity at 10.5, 64, -2.5, which is x and
        // z plus 0.5 and y unchanged.
        List<String> out = run("use 10 64 -3", 2);
        assertEquals(List.of("[chat] /summon bodkin_boats:wall_entity 10 64 -3"), out.stream().filter(l -> l.startsWith("[chat]")).toList());
        assertTrue(printed(run("/summon bodkin_boats:wall_entity 10 64 -3", 2), "Summoned new Wall Entity"));
        assertTrue(game.server().method_30002().entityList().stream().anyMatch(e -> e instanceof WallEntity && e.method_19538().equals(new class_243(10.5, 64, -2.5))));
    }

    @Test
    void registeredItemsEffectsAndCreativeTab() {
        // Target lock is registered here, but a later check shows it is left off the creative tab.
        for (String item : List.of("trophy", "champagne", "target_lock", "wall_summon_command_generator", "headset")) {
            assertNotNull(class_7923.field_41178.method_10223(id(item)), item);
        }
        // The headset stacks only to one.
        assertEquals(1, BodkinBoatItems.HEADSET.getMaxCount());
        for (String effect : List.of("inversion", "warp", "shield", "spectator_cam", "dh_gen", "no_gliding", "loading_screen", "vexing", "ghost", "ready")) {
            assertNotNull(class_7923.field_41174.method_10223(id(effect)), effect);
        }
        var tab = class_7923.field_44687.method_10223(id("main_creative_inventory_tab"));
        assertSame(BodkinBoatItems.ITEM_GROUP, tab);
        assertSame(BodkinBoatItems.TROPHY, tab.getIcon().getItem());
        List<Object> entries = tab.getEntries();
        // The tab has 17 entries: four items and the launch pad block first, in that order, and
        // the mic block last.
        assertEquals(17, entries.size());
        assertEquals(List.of(BodkinBoatItems.TROPHY, BodkinBoatItems.CHAMPAGNE, BodkinBoatItems.WALL_SUMMON_COMMAND_GENERATOR,
                BodkinBoatItems.HEADSET, BodkinBoatBlocks.LAUNCH_PAD_BLOCK.block), entries.subList(0, 5));
        assertSame(BodkinBoatBlocks.MIC_BLOCK.block, entries.getLast());
        assertFalse(entries.contains(BodkinBoatItems.TARGET_LOCK));
    }

    @Test
    void blocksAreRegisteredWithTheirItemsAndSlipperiness() {
        // Expected method_9499 values, compared exactly as floats. Each name must also be
        // registered as an item whose block is that same block object.
        Map<String, Float> slip = Map.ofEntries(Map.entry("red_ice", 0.98f), Map.entry("red_blue_ice", 0.989f),
                Map.entry("white_ice", 0.98f), Map.entry("black_ice", 0.999f), Map.entry("grey_ice", 0.9f),
                Map.entry("orange_ice", 1.0f), Map.entry("wooden_ice", 0.98f), Map.entry("pipe", 0.989f),
                Map.entry("cracked_pipe", 0.989f), Map.entry("invisible_blue_ice", 0.989f), Map.entry("launch_pad", 0.6f),
                Map.entry("mini_launch_pad", 0.6f), Map.entry("mic", 0.6f));
        slip.forEach((name, value) -> {
            var block = class_7923.field_41175.method_10223(id(name));
            assertNotNull(block, name);
            assertEquals(value, block.method_9499(), name);
            assertSame(block, ((class_1747) class_7923.field_41178.method_10223(id(name))).getBlock(), name);
        });
    }

    @Test
    void iceCountsTheModsIcesButNotPipesAndMicPlacesFacingThePlayer() {
        class_3218 world = game.server().method_30002();
        // The boat is only constructed and never added to the world. getAboveIceBlocks with 2 must
        // report the block set at y 69 under it only for wooden ice, not for pipe or invisible
        // blue ice.
        class_1690 boat = new class_1690(world, 200.5, 70, 200.5);
        for (BlockAndBlockItem ice : List.of(BodkinBoatBlocks.WOODEN_ICE_BLOCK, BodkinBoatBlocks.PIPE_BLOCK, BodkinBoatBlocks.INVISIBLE_BLUE_ICE)) {
            // Each pass overwrites the same spot, so each check sees only the block just set.
            run("/setblock 200 69 200 " + class_7923.field_41175.method_10221(ice.block));
            assertEquals(ice == BodkinBoatBlocks.WOODEN_ICE_BLOCK, BodkinBoats.getAboveIceBlocks(boat, 2), ice.block.toString());
        }

        class_2338 at = new class_2338(300, 64, 300);
        // Placing as the player against face field_11043 must give the mic's default state with
        // field_11177 set to field_11035.
        class_2680 placed = BodkinBoatBlocks.MIC_BLOCK.block.method_9605(new class_1750(world, game.player(), class_1268.field_5808,
                new class_1799(BodkinBoatBlocks.MIC_BLOCK.item), at, class_2350.field_11043));
        assertEquals(BodkinBoatBlocks.MIC_BLOCK.block.method_9564().method_11657(class_2383.field_11177, class_2350.field_11035), placed);
        world.method_8501(at, placed);
        // Rays along z at x 300.5 hit the placed mic at height 64.1 but pass over it at 64.5. At x
        // 300.2 and height 64.1 they miss, so its shape is low and narrow around the centre rather
        // than a full block.
        assertTrue(hits(world, 300.5, 64.1, 299.5, 300.5, 64.1, 301.5, at));
        assertFalse(hits(world, 300.5, 64.5, 299.5, 300.5, 64.5, 301.5, at));
        assertFalse(hits(world, 300.2, 64.1, 299.5, 300.2, 64.1, 301.5, at));
    }

    /**
     * Casts a ray from the first point to the second with the given class_3959 options and no
     * entity. It gives true only when the ray stops on a block and that block is at the given
     * position.
     */
    private static boolean hits(class_3218 world, double x0, double y0, double z0, double x1, double y1, double z1, class_2338 at) {
        var hit = world.method_17742(new class_3959(new class_243(x0, y0, z0), new class_243(x1, y1, z1),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, (class_1297) null));
        return hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(at);
    }
}
