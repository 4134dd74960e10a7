/*
 * Finds and caches a path of block positions from an entity toward a target, searching only
 * sideways at one height. getPathTo reuses the entity's cached path when it still ends at the
 * target; otherwise it runs calculatePath and stores or clears the cache entry. calculatePath
 * expands the horizontal neighbours that validPosition accepts and records each one's parent in
 * cameFrom. reconstructPath then walks those parents back to the start.
 */
package uk.co.pelnonia.bodkin_boats.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

public class BbPathfinding {
    /**
     * Shared static cache keyed by the int from method_5628; getPathTo replaces an entry on
     * success and removes it on failure.
     */
    public static Map<Integer, List<class_2338>> PATHS = new HashMap<>();

    // Returns a path from the pathing entity's position to the given target position
    // Returns null if no path can be found
    public static  List<class_2338> getPathTo(class_1297 pathingEntity, class_2338 targetPos){
        // The cached path is reused only when it is non-empty and its last point equals targetPos;
        // the entity's current position is not compared.
        if(PATHS.containsKey(pathingEntity.method_5628())){
            List<class_2338> path = PATHS.get(pathingEntity.method_5628());
            if(path != null && !path.isEmpty() && path.getLast().equals(targetPos)){
                return path;
            }
        }

        List<class_2338> path = calculatePath(pathingEntity.method_24515(), targetPos, pathingEntity.method_37908());

        if(path != null && !path.isEmpty()) {
            PATHS.put(pathingEntity.method_5628(), path);
            return path;
        } else{
            PATHS.remove(pathingEntity.method_5628());
            return null;
        }
    }

    private static  List<class_2338> calculatePath(class_2338 startPos, class_2338 targetPos, class_1937 world){
        // A start or target that itself carries tag field_15467 is raised one block, because
        // validPosition wants that tag on the block below the position.
        if(world.method_8320(startPos).method_26164(class_3481.field_15467)){
            startPos = startPos.method_10069(0, 1, 0);
        }
        if(world.method_8320(targetPos).method_26164(class_3481.field_15467)){
            targetPos = targetPos.method_10069(0, 1, 0);
        }

        // The target is checked before searching, so an invalid target returns null at once; the
        // start is never checked.
        if(!validPosition(targetPos, world)){
            return null;
        }

        Queue<class_2338> openSet = new PriorityQueue<>();
        openSet.add(startPos);

        Map<class_2338, class_2338> cameFrom = new HashMap<>();

        while(!openSet.isEmpty()){
            class_2338 currentPos = openSet.poll();
            if(currentPos.equals(targetPos)){
                return reconstructPath(cameFrom, currentPos);
            }

            for(int xo = -1; xo <= 1; xo++){
                for(int zo = -1; zo <= 1; zo++){
                    class_2338 neighbourPos = currentPos.method_10069(xo, 0, zo);

                    // A position gets a parent only the first time it is reached, which also stops
                    // it being queued again. Excluding startPos leaves the start without a parent,
                    // so reconstructPath knows where to stop. For example, if (1,64,0) was first
                    // reached from the start (0,64,0), reaching it later from (1,64,1) leaves its
                    // parent unchanged.
                    if(!cameFrom.containsKey(neighbourPos) && !neighbourPos.equals(startPos)){
                        boolean validNeighbour = validPosition(neighbourPos, world);
                        if(validNeighbour) {
                            cameFrom.put(neighbourPos, currentPos);
                            if(!openSet.contains(neighbourPos)) {
                                openSet.add(neighbourPos);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    // Walks back from the end position, then returns the path in start-to-end order
    private static List<class_2338> reconstructPath(Map<class_2338, class_2338> cameFrom, class_2338 pos){
        // For cameFrom {B→A, C→B} and pos C, the loop adds C, B, then A, finds that A has no
        // parent, and returns [A, B, C]. The throw is reached only if a parent chain leads back to
        // a position already in the path.
        List<class_2338> path = new ArrayList<>();
        do{
            path.add(pos);

            if(!cameFrom.containsKey(pos)) {
                return path.reversed();
            }

            pos = cameFrom.get(pos);
        } while (!path.contains(pos));

        throw new RuntimeException("Path messed up");
    }

    private static boolean validPosition(class_2338 blockPos, class_1937 world){
        return validPosition(blockPos.method_10263(), blockPos.method_10264(), blockPos.method_10260(), world);
    }

    /**
     * Checks the 3x3 footprint centred on the position: every column needs tag field_15467 at y-1
     * and tag field_51989 at y. For (10,64,5) that reads y 63 and 64 over x 9..11 and z 4..6,
     * returning false at the first failing column.
     */
    private static boolean validPosition(int x, int y, int z, class_1937 world){
        for (int xo = -1; xo <= 1; xo++) {
            for (int zo = -1; zo <= 1; zo++) {
                class_2680 blockStateBelow = world.method_8320(new class_2338(x + xo,y-1,z+zo));
                class_2680 blockStateAt = world.method_8320(new class_2338(x + xo,y,z+zo));

                if (!(//The block must be air, and the block below must be a surface for the boat to be placed on
                        blockStateBelow.method_26164(class_3481.field_15467) &&
                                blockStateAt.method_26164(class_3481.field_51989)
                )) {
                    return false;
                }
            }
        }
        return true;
    }
}
