/*
 * Builds a fully connected feed-forward network of Neuron layers, runs inputs through it, and
 * randomly perturbs its weights and biases so copies can be mutated in a search. Weights and
 * biases start uniform in [-1, 1) from the shared random source in TrainEvToBucket. The copy
 * constructor plus mutate lets a network be duplicated and changed without touching the original,
 * and calc fills calculatedValues layer by layer.
 */
package uk.co.pelnonia.bodkin_boats.ai.basic_nerual_network;

import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.TrainEvToBucket;

public class NeuralNetwork
{
    /**
     * Row i holds the neurons of layer i; hidden rows use Relu and the last row is the output
     * layer.
     */
    final Neuron[][] layers;

    /**
     * Row 0 is the input and row i+1 holds the outputs of layers[i], so there is always one more
     * row than layers.
     */
    public double[][] calculatedValues;

    /**
     * Odds denominators: a weight or bias is replaced outright with chance 1 in 100, otherwise
     * nudged with chance 1 in 25.
     */
    int mutationChanceCompletely = 100;

    int mutationChanceSlight = 25;

    public NeuralNetwork(int inputLayer, int[] hiddenLayers, int outputLayer)
    {
        // Example: inputLayer 5, hidden {8, 8}, output 3 gives value rows of length 5, 8, 8, 3 and
        // three neuron rows whose neurons take 5, 8 and 8 weights.
        calculatedValues = new double[hiddenLayers.length+2][];

        calculatedValues[0] = new double[inputLayer];
        calculatedValues[calculatedValues.length - 1] = new double[outputLayer];

        layers = new Neuron[hiddenLayers.length + 1][];
        
        for(int i = 0; i < hiddenLayers.length; i++)
        {
            layers[i] = new Neuron[hiddenLayers[i]];
            calculatedValues[i+1] = new double[hiddenLayers[i]];
        }
        layers[hiddenLayers.length] = new Neuron[outputLayer];

        for(int i = 0; i < layers.length; i++)
        {
            for(int j = 0; j < layers[i].length; j++)
            {
                double[] weights;

                if(i == 0)
                {
                    weights = new double[inputLayer];
                }
                else
                {
                    weights = new double[layers[i-1].length];
                }
                
                

                for(int k = 0; k < weights.length; k++)
                {
                    weights[k] = TrainEvToBucket.RANDOM.nextDouble() * 2 - 1;
                }

                // i equals hiddenLayers.length only for the last row, so only output neurons use
                // Sigmoid.
                layers[i][j] = new Neuron(weights, TrainEvToBucket.RANDOM.nextDouble() * 2 - 1, i == hiddenLayers.length ? NnActivationFunc.Sigmoid : NnActivationFunc.Relu);
            }
        }
    }

    /**
     * Deep copy: value buffers are fresh and each Neuron copy clones its weights, so mutating the
     * copy leaves copyFrom unchanged.
     */
    public NeuralNetwork(NeuralNetwork copyFrom) 
    {
        calculatedValues = new double[copyFrom.calculatedValues.length][];

        for(int i = 0; i < calculatedValues.length; i++)
        {
            calculatedValues[i] = new double[copyFrom.calculatedValues[i].length];
        }

        layers = new Neuron[copyFrom.layers.length][];
        
        for(int i = 0; i < layers.length; i++)
        {
            layers[i] = new Neuron[copyFrom.layers[i].length];

            for(int j = 0; j < layers[i].length; j++)
            {
                layers[i][j] = new Neuron(copyFrom.layers[i][j]);
            }
        }
    }

    public double[] calc(double[] input)
    {
        // The caller's array is stored rather than copied, and the returned row is this network's
        // own buffer, so the next calc overwrites it.
        calculatedValues[0] = input;

        for(int i = 0; i < layers.length; i++)
        {
            for(int j = 0; j < layers[i].length; j++)
            {
                // Each layer reads the previous row in full, so the order of the outer loop
                // matters.
                calculatedValues[i+1][j] = layers[i][j].calc(calculatedValues[i]);
            }
        }

        return calculatedValues[calculatedValues.length-1];
    }

    public void mutate()
    {
        for(int i = 0; i < layers.length; i++)
        {
            for(int j = 0; j < layers[i].length; j++)
            {
                for(int k = 0; k < layers[i][j].weights.length; k++)
                {
                    if(TrainEvToBucket.RANDOM.nextInt(mutationChanceCompletely) < 1)
                    {
                        layers[i][j].weights[k] = TrainEvToBucket.RANDOM.nextDouble() * 2 - 1;
                    }
                    else if(TrainEvToBucket.RANDOM.nextInt(mutationChanceSlight) < 1)
                    {
                        // Moves the weight by at most ±0.05 and keeps it within [-1, 1].
                        layers[i][j].weights[k] = Math.clamp(layers[i][j].weights[k] + (TrainEvToBucket.RANDOM.nextDouble() * 2 - 1) * 0.05, -1, 1);
                    }
                }

                if(TrainEvToBucket.RANDOM.nextInt(mutationChanceCompletely) < 1)
                {
                    layers[i][j].bias = TrainEvToBucket.RANDOM.nextDouble() * 2 - 1;
                }
                else if(TrainEvToBucket.RANDOM.nextInt(mutationChanceSlight) < 1)
                {
                    layers[i][j].bias = Math.clamp(layers[i][j].bias + (TrainEvToBucket.RANDOM.nextDouble() * 2 - 1) * 0.05, -1, 1);
                }
            }
        }
    }
}
