/*
 * Draws a whole chromatogram scaled to the panel: the four base traces as coloured polylines,
 * base-number ticks every 50 bases along the top, four intensity labels on the right, and the
 * sample and file names. The trace arrays are cached from the MutableTrace by setArrays, once in
 * the constructor and again on each display change, before repainting. A double click maps the
 * clicked x back to a trace position and asks the parent dnaGraph to switch there.
 */
package aldetor.graph;

import aldetor.event.DisplayChangeEvent;
import aldetor.event.DisplayListener;
import aldetor.read.MutableTrace;
import aldetor.read.SeqFileRecord;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class SeqOverview
	extends JPanel
	implements MouseListener, DisplayListener {
	String filename, sample;
	SeqFileRecord chromat;
	MutableTrace trace;
	int[] aTrace, cTrace, gTrace, tTrace, base;
	/**
	 * Trace points per horizontal pixel, set on each paint and reused by mouseClicked to turn a
	 * click x into a trace index.
	 */
	double drawPx;
		
	public SeqOverview(SeqFileRecord chromat, MutableTrace trace, DisplayAttributes attributes) {
		super(true);
		addMouseListener(this);
		setMinimumSize(new Dimension(0,SeqGraph.MIN_HEIGHT));
		filename = chromat.getName();
		this.chromat = chromat;
		this.trace = trace;
		attributes.addDisplayListener(this);
		setArrays();
		sample = this.chromat.getSample();
	}
	private void setArrays(){
		base = trace.getBase();
		aTrace = trace.getATrace();
		cTrace = trace.getCTrace();
		gTrace = trace.getGTrace();
		tTrace = trace.getTTrace();
	}
	public void paint(Graphics g){
		super.paint(g);
		paintComponent(g, getSize().width, getSize().height);
	}
	protected void paintComponent(Graphics g, int startWidth, int startHeight) {
		// Example: a 2000-point trace in a 500-pixel panel gives drawPx 4.0, so 500 points are
		// plotted and point i samples trace index i*4.
		drawPx = (double)trace.getTraceLength()/startWidth;
		int nPoints = (int)Math.ceil(trace.getTraceLength()/drawPx);
		int[] axis = new int[nPoints], a = new int[nPoints], c = new int[nPoints], 
		g2 = new int[nPoints], t = new int[nPoints];
		int max = chromat.getMaxVal();
		// Height 115 and max 1000 give 0.1, so intensity 500 is drawn at y 115-50 = 65.
		double multiplier = (double)(startHeight-15)/max; // leave enough room to draw labels...
		for(int i=0; i<nPoints; i++) {
			axis[i] = i;
			a[i] = startHeight - ((int)(aTrace[(int)(i*drawPx)]*multiplier));
			c[i] = startHeight - ((int)(cTrace[(int)(i*drawPx)]*multiplier));
			g2[i] = startHeight - ((int)(gTrace[(int)(i*drawPx)]*multiplier));
			t[i] = startHeight - ((int)(tTrace[(int)(i*drawPx)]*multiplier));
		}
		g.setColor(Color.white);
		g.fillRect(0,0,startWidth,startHeight);
		
		
		// One label per full 50 bases, placed at that base's trace position divided by drawPx, so
		// 120 bases give labels 50 and 100.
		int nTicks = base.length/50;
		g.setColor(Color.black);
		g.setFont(g.getFont().deriveFont(Font.PLAIN, 10));
		for( int i=0;i<nTicks;i++){
			int tick =(i+1)*50;
			g.drawString(Integer.toString(tick),(int)(base[tick-1]/drawPx),10);
		}
		
		for(int i=1;i<=4; i++){
			int label = i*(max/4);
			int yCoor = startHeight-(int)(label*multiplier);
			if (yCoor>=0){
				g.setColor (new Color(230,230,230));
				g.drawLine(startWidth - 35,yCoor,startWidth,yCoor);
				g.setColor(Color.black);
				g.drawString(Integer.toString(label),startWidth - 30, yCoor + 10);
			}
		}
	
		g.setColor(Color.black);
		g.drawString(sample,5,20);
		g.drawString(filename, 5,30);
		g.setColor(new Color(0, 150, 0)); // dark green
		g.drawPolyline(axis, a, a.length);
		g.setColor(Color.blue);
		g.drawPolyline(axis, c, c.length);
		g.setColor(Color.black);
		g.drawPolyline(axis, g2, g2.length);
		g.setColor(Color.red);
		g.drawPolyline(axis, t, t.length);
		this.revalidate();
	}
	public void mouseClicked(MouseEvent e) {
		if(e.getClickCount()==2) {
			((dnaGraph)getParent()).switchTo((int)(e.getX()*drawPx));
		}
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void displayChanged(DisplayChangeEvent evt) {
		setArrays();
		repaint();
	}
}
