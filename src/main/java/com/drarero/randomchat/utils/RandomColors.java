/*
 * Hands out 20 fixed ARGB colours in shuffled rounds. Each round yields every colour once in
 * random order; the used colours collect in recycle and are shuffled again for the next round.
 */
package com.drarero.randomchat.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Stack;

/**
 * Generates an order set of random colors.
 */
public class RandomColors
{
    private Stack<Integer> colors;
    private Stack<Integer> recycle;

    public RandomColors()
    {
        colors = new Stack<>();

        final Integer[] array = {
            0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7, 0xff3f51b5,
            0xff2196f3, 0xff03a9f4, 0xff00bcd4, 0xff009688, 0xff4caf50,
            0xff8bc34a, 0xffcddc39, 0xffffeb3b, 0xffffc107, 0xffff9800,
            0xffff5722, 0xff795548, 0xff9e9e9e, 0xff607d8b, 0xff333333
        };

        recycle = new Stack<>();
        recycle.addAll(Arrays.asList(array));
    }

    public int getColor()
    {
        // colors is empty exactly when all 20 colours sit in recycle, so moving them back restores
        // the full set before the shuffle.
        if (colors.size() == 0)
        {
            while (!recycle.isEmpty())
            {
                colors.push(recycle.pop());
            }

            Collections.shuffle(colors);
        }

        Integer i = colors.pop();

        recycle.push(i);

        return i;
    }
}
