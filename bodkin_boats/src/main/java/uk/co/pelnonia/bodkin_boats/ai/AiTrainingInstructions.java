/*
 * Mutable holder of a mode string and two ints, which default to empty and -1.
 */
package uk.co.pelnonia.bodkin_boats.ai;

public class AiTrainingInstructions {
    public String mode = "";
    public int intVal1 = -1;
    public int intVal2 = -1;
}
