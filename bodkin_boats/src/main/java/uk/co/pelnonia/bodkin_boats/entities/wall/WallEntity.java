/*
 * A plain class_1297 with no stored data: its method_5693, method_5749 and method_5652 overrides
 * are empty, and method_5675 returns false. Each tick it calls method_5875(true) before running
 * super. When method_5768 is called, it also calls method_5768 on nearby WallEntity instances, so
 * one call can run through a whole row of walls that touch.
 */
package uk.co.pelnonia.bodkin_boats.entities.wall;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_5575;

public class WallEntity extends class_1297 {
    public WallEntity(class_1299<?> type, class_1937 world) {
        super((class_1299<? extends class_1297>) type, world);
    }
    
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }
    
    @Override
    protected void method_5749(class_2487 nbt) {
    }
    
    @Override
    protected void method_5652(class_2487 nbt) {
    }
    
    public boolean method_5675(){
        return false;
    }
    
    @Override
    public void method_5773() {
        method_5875(true);
        super.method_5773();
    }
    
    @Override
    public void method_5768(){
        // A wall that the neighbour search reaches a second time returns here. The search can also
        // find this wall itself, since its distance to itself is 0.
        if(method_31481()){
            return;
        }
        super.method_5768();
        
        class_238 box = null;
        // The 5-block box only narrows the entity lookup; shouldKillNearby then keeps just the
        // walls whose block positions give method_19455 below 2.
        class_238 area = new class_238(this.method_24515()).method_1014(5.0f);
        List<WallEntity> nearbyWalls = method_37908().method_18023(
                class_5575.method_31795(WallEntity.class),
                area,
                this::shouldKillNearby
        );
        
        for (WallEntity we : nearbyWalls){
            we.method_5768();
        }
    }
    
    public boolean shouldKillNearby(WallEntity wallEntity){
        return wallEntity.method_24515().method_19455(this.method_24515()) < 2;
    }
}
