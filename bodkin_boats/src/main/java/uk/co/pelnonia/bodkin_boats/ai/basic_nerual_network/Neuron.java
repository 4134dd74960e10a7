/*
 * A single neuron: a weighted sum of inputs minus a bias, passed through Relu or Sigmoid.
 */
package uk.co.pelnonia.bodkin_boats.ai.basic_nerual_network;

class Neuron 
{
    public double[] weights;
    public double bias;
    public NnActivationFunc activationFunc;

    public Neuron(double[] weights, double bias, NnActivationFunc activationFunc)
    {
        this.weights = weights;
        this.bias = bias;
        this.activationFunc = activationFunc;
    }

    public Neuron(Neuron copyFrom)
    {
        // Cloning the weights keeps copies independent under mutation.
        this.weights = copyFrom.weights.clone();
        this.bias = copyFrom.bias;
        this.activationFunc = copyFrom.activationFunc;
    }

    public double calc(double[] inputs)
    {
        double val = 0;

        // Loops over inputs.length, so weights must have at least that many entries.
        for(int i = 0; i < inputs.length; i++)
        {
            val += inputs[i] * weights[i];
        }

        // The bias is subtracted, so a positive bias raises the firing threshold.
        val -= bias;

        if(activationFunc == NnActivationFunc.Relu)
        {
            if(val < 0)
            {
                val = 0;
            }

            return val;
        }
        else if(activationFunc == NnActivationFunc.Sigmoid)
        {
            // Beyond ±10 the sigmoid is already within about 0.00005 of 0 or 1, so it returns the
            // limit without calling exp.
            if(val < -10)
            {
                return 0;
            }
            else if(val > 10)
            {
                return 1;
            }

            return 1 / (1 + Math.exp(-val));
        }
        else
        {
            throw new RuntimeException("Unknown activation func: " + activationFunc);
        }
    }
}
