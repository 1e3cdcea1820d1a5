/*
 * Runs one function call to completion inside the constructor. Arguments are popped from the VM's
 * operand stack into the first slots and the remaining local slots start as empty strings. The
 * instruction at pc then runs repeatedly, each returning the next pc, until pc reaches the
 * function's code size. Running off the end pushes an empty string as the call's result, a
 * StopSignal ends the loop without that push, and any VmException reaches the caller.
 */
package com.velnodex.wap.wmlscript.vm;

class Frame
{
    private Function function = null;
    private int slotCount;
    private int argCount;
    private int varCount;
    private int pc, codeEnd;
    private Value[] values;

    public Frame(int functionId, WmlScriptVm vm) throws VmException
    {
        function = vm.getFunctions().getFunction(functionId);

        codeEnd = function.getCodeSize();
        argCount = function.getArgCount();
        varCount = function.getVarCount();
        slotCount = argCount + varCount;
        values = new Value[slotCount];
        // The size check runs after the array is allocated.
        if (slotCount > 256)
        {
            throw new VmException(VmException.BAD_FORMAT, "total number of args and vars exceeds 256");
        }

        // Counting down puts the topmost argument into the highest argument slot: arguments pushed
        // as a then b leave b in slot 1 and a in slot 0.
        for (int i = slotCount - 1; i >= 0; i--)
        {
            if (i < argCount)
            {
                setVar(i, vm.pop());
            }
            else
            {
                setVar(i, new Value(""));
            }
        }

        pc = 0;

    	// Only the normal end of the code clears this, so the empty-string result is pushed on
    	// that path alone.
    	boolean exception = true;
        
        try
        {
            while (true)
            {
                //execute the instruction at pc and get the next pc
            	pc = function.getInstruction(pc).execute(this, vm);
            	
    	        if (pc < codeEnd)
    	        {
    	        	continue;
    	        }
    	        
    	        exception = false;
    	        break;
            }
            
        	if (!exception)
        	{
        		//no exceptions 
		        vm.push(new Value(""));
        	}

        }
        catch (StopSignal e)
        {
            // execution ended by a stop signal
        }                
    }
    
    /**
     * Indexes at or above slotCount raise an INTERNAL VmException instead of touching the array.
     */
    public Value getVar(int i) throws VmException
    {
        if (i < slotCount)
        {
            return values[i];
        }
        else
        {
            throw new VmException(VmException.INTERNAL, "var index too high");
        }
    }
    
    public void setVar(int i, Value v) throws VmException
    {
        if (i < slotCount)
        {
            values[i] = v;
        }
        else
        {
            throw new VmException(VmException.INTERNAL, "var index too high");
        }
    }
    
    /**
     * While an instruction executes, this still holds that instruction's own position, because pc
     * is only updated from execute's return value.
     */
    public int getPc()
    {
        return pc;
    } 
}
