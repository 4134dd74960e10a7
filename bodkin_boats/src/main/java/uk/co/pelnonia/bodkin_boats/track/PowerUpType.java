/*
 * Lists the power-up kinds, each with display text, a colour int, an item and a sound. fromString
 * maps display text back to a constant. getRandom picks a random kind other than QUESTION_MARK.
 */
package uk.co.pelnonia.bodkin_boats.track;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

public enum PowerUpType {
    /**
     * The arguments are, in order, the text returned by toString, the colour, the item and the
     * sound. Two sound entries are unwrapped with comp_349() to get a class_3414.
     */
    QUESTION_MARK("Question Mark", 0xfc07ae, class_1802.field_8270, class_3417.field_14627),
    WIND_CHARGE("Wind Charge", 0x84c4db, class_1802.field_49098, class_3417.field_49044.comp_349()),
    FIREBALL("Fireball", 0xb86002, class_1802.field_8814, class_3417.field_15231),
    BLAZE("Blaze", 0xf5e105, class_1802.field_8183, class_3417.field_14991),
    TURTLE("Turtle", 0x208402, class_1802.field_8618, class_3417.field_14549),
    SHIELD("Shield", 0x1226db, class_1802.field_8255, class_3417.field_15191.comp_349()),
    WARP("Warp", 0xff00, class_1802.field_8449, class_3417.field_14669),
    VEX("Vex", 0xf40232, class_1802.field_8235, class_3417.field_14898),
    GHOST("Ghost", 0xd6b0cf, class_1802.field_8280, class_3417.field_15200),
    LEAD("Lead", 0x8e5801, class_1802.field_8719, class_3417.field_15062);

    private final String text;
    private final int color;
    private final class_1792 item;
    private final class_3414 sound;

    PowerUpType(String text, int color, class_1792 item, class_3414 sound) {
        this.text = text;
        this.color = color;
        this.item = item;
        this.sound = sound;
    }

    @Override
    public String toString() {
        return this.text;
    }

    public int getColor(){
        return this.color;
    }

    public class_1792 getItem(){
        return this.item;
    }

    public class_3414 getSound(){
        return this.sound;
    }

    /**
     * Matches display text, not the constant name, ignoring case, so "wind charge" gives
     * WIND_CHARGE but "WIND_CHARGE" throws.
     */
    public static PowerUpType fromString(String text) {
        for (PowerUpType type : PowerUpType.values()) {
            if (type.text.equalsIgnoreCase(text)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown power up type: " + text);
    }

    /**
     * Rejection sampling: a draw of QUESTION_MARK is thrown away and repeated. Each of the other
     * nine kinds is therefore equally likely, and about 10/9 draws are needed on average.
     */
    public static PowerUpType getRandom(class_5819 rand){
        PowerUpType[] values = PowerUpType.values();
        PowerUpType value;
        do {
            value = values[rand.method_43048(values.length)];
        } while (value.equals(PowerUpType.QUESTION_MARK));
        return value;
    }
}
