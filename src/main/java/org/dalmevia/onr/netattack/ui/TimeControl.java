/*
 * Provides Start, Stop and Step buttons and an attack-size spinner that drive attacks through the
 * application. While running, a Swing timer calls doAttack on every tick, and Step calls it once
 * with a minimum size of one. Attack sizes may be fractional: each call adds the size to a
 * leftover amount, sends the whole part to app.doAttack and keeps the fraction for the next call.
 * The running state is read from the Stop button's enabled state, so the buttons and the timer are
 * changed together in setRunning.
 */
package org.dalmevia.onr.netattack.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;

import org.dalmevia.onr.netattack.NetAttackApplication;

public class TimeControl
{
    private final JButton start, stop, step;
    /** How many attacks to do each time we hit the timer */
    private final JSpinner attackSize;
   
    
    /** Continually executes attacks. */
    private final Timer attacker;
    
    private final NetAttackApplication app;
    
    /**
     * The Stop button is enabled exactly when the timer has been started through setRunning.
     */
    public final boolean isRunning()
    {
        return stop.isEnabled();
    }
    
    /** Accumulates the partial successes of non-integer attack sizes. */
    private double leftoverAttacks = 0;
    
    public final void setRunning(final boolean v)
    {
        // Returns early when the state is unchanged, so the timer is never started twice.
        if(isRunning() == v)
            return;
        
        start.setEnabled(!v);
        stop.setEnabled(v);
        step.setEnabled(!v);
        
        if(v)
            attacker.start();
        else
            attacker.stop();
    }
    
    public TimeControl(final NetAttackApplication app)
    {
        this.app = app;
        
        // buttons to control the execution of attacks
        start = new JButton("Start");
        stop = new JButton("Stop");
        stop.setEnabled(false);
        step = new JButton("Step");
        
        // Starts at 1 and ranges from 0.01 to 1000 in steps of 1.
        attackSize = createSpinner(1, 0.01, 1000, 1);

        // runs an attack on every timer tick while running
        attacker = new Timer(8, new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                doAttack(false);
            }
        });
        attacker.setRepeats(true);
        
        step.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doAttack(true);
            }
        });
        
        start.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                setRunning(true);
            }
        });
        
        stop.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                setRunning(false);
            }
        });

        content = new JPanel();
        {
            content.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            
            content.add(start);
            content.add(Box.createRigidArea(new Dimension(2, 2)));
            content.add(stop);
            content.add(Box.createRigidArea(new Dimension(2, 2)));
            content.add(step);
            
            content.add(Box.createRigidArea(new Dimension(6, 6)));
            
            content.add(new JLabel("Attack Size"));
            content.add(Box.createRigidArea(new Dimension(2, 2)));
            content.add(attackSize);
            
            content.add(Box.createHorizontalGlue());
        }
        
		content.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
    }
    
    private final JPanel content;

	/**
	 * Stops the timer without changing the buttons.
	 */
	public final void notifyQuit()
	{
		attacker.stop();
	}

    private final void doAttack(final boolean singleStep)
    {
        double stepSize = ((Number)attackSize.getValue()).doubleValue();
        
        if(singleStep)
        {
            // always go at least one step.
            stepSize = Math.max(1, stepSize);
        }
        
        leftoverAttacks += stepSize;
        
        // At 0.25 per tick the leftover goes 0.25, 0.5, 0.75, 1.0, so only every fourth tick
        // attacks once; at 2.7 the ticks attack 2, then 3 (from 3.4), and so on. Ticks with a
        // whole part of zero still call app.doAttack with 0.
        final int attackSize = (int)Math.floor(leftoverAttacks);
        leftoverAttacks -= attackSize;
        
        app.doAttack(attackSize);
    }
    
    private JSpinner createSpinner(final double initial, final double min, final double max, final double step)
    {
        final JSpinner ret = new JSpinner(new SpinnerNumberModel(initial, min, max, step));
        // keep the spinner's text field narrow
        ((JSpinner.DefaultEditor)ret.getEditor()).getTextField().setColumns(3);
        return ret;
    }
    
    public final JPanel getContent()
    {
        return content;
    }
}
