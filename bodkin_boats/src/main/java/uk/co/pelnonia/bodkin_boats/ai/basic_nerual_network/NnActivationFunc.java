/*
 * Activation functions that Neuron.calc can apply.
 */
package uk.co.pelnonia.bodkin_boats.ai.basic_nerual_network;

public enum NnActivationFunc 
{
    Relu,
    Sigmoid
}
