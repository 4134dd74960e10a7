/*
 * Lists four power-up kinds, each with display text, a colour, an item and a sound. toString
 * returns the display text, and fromString maps that text back, ignoring case. Names can therefore
 * travel as text in payloads and collectable records and come back as the same constant.
 */
package uk.co.pelnonia.bodkin_boats.track;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

public enum PowerUpType {
    WIND_CHARGE("Wind Charge", 0x84C4DB, class_1802.field_49098, class_3417.field_49044.comp_349()),
    FIREBALL("Fireball", 0xB86002, class_1802.field_8814, class_3417.field_15231),
    BLAZE("Blaze", 0xF5E105, class_1802.field_8183, class_3417.field_14991),
    SHIELD("Shield", 0x1226DB, class_1802.field_8255, class_3417.field_15191.comp_349());

    private final String text;
    private final int color;
    private final class_1792 item;
    private final class_3414 sound;

    PowerUpType(String text, int color, class_1792 item, class_3414 sound){
        this.text = text;
        this.color = color;
        this.item = item;
        this.sound = sound;
    }

    public String toString(){
        return this.text;
    }

    public int getColor(){return this.color;}
    public class_1792 getItem(){return this.item;}
    public class_3414 getSound(){return this.sound;}

    /**
     * Matches the display text, not the constant name: "wind charge" gives WIND_CHARGE, but
     * "WIND_CHARGE" has an underscore and fails; null matches nothing and also throws.
     */
    public static PowerUpType fromString(String text) {
        for(PowerUpType type: PowerUpType.values()){
            if(type.text.equalsIgnoreCase(text)){
                return type;
            }
        }

        throw new IllegalArgumentException("Unknown power up type: " + text);
    }

    /**
     * The index comes from method_43048 called with the constant count, 4.
     */
    public static PowerUpType getRandom(class_5819 rand){
        PowerUpType[] values = values();
        return values[rand.method_43048(values.length)];
    }
}
