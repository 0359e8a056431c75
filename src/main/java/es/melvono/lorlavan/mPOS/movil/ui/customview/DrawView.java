package es.melvono.lorlavan.mPOS.movil.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vista de dibujo con el dedo.
 */
public class DrawView extends View implements View.OnTouchListener {

    public final String TAG = this.getClass().getName();


    /**
     * Variable que controla los drawables del lienzo
     */
    private List<Paint> listaPaints;

    /**
     * Paint actual con el que se esta dibujando.
     */
    private int paintActual = 0;
    /**
     * Array que contiene las listas de los puntos. Cada lista de puntos es un trazo.
     */
    private List<List<Point>> listaPuntos;

    public DrawView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // listaPaints and listaPuntos are indexed in step: stroke i is drawn with paint i. There
        // is always one more paint than finished strokes, so the stroke in progress has a paint.
        listaPaints = new ArrayList<Paint>();
        listaPuntos = new ArrayList<List<Point>>();
        // Evento touch
        this.setOnTouchListener(this);
        // Background en blanco.
        this.setBackgroundColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3f);
        p.setColor(Color.BLACK);
        listaPaints.add(p);


    }

    @Override
    public void onDraw(Canvas canvas) {
        Point pOld = null;
        // Recuperamos los Paint, uno por cada trazo.
        for (int i = 0; i < listaPaints.size(); i++) {
            Paint paintActual = listaPaints.get(i);
            pOld = null;
            // Si no hay trazos no se dibuja.
            if (listaPuntos.isEmpty()) continue;
            // Si no hay trazo no se dibuja.
            if (listaPuntos.size() <= i) continue;

            // Recuperamos la lista de puntos para dibujar el trazo con el paint.
            List<Point> listaPuntosDrawable = listaPuntos.get(i);
            for (Point point : listaPuntosDrawable) {
                // The first point is joined to itself, so a single tap still draws a zero length
                // line.
                if (pOld == null) {
                    pOld = point;
                }
                // Unimos el punto con el anterior en el lienzo.
                canvas.drawLine(point.x, point.y, pOld.x, pOld.y, paintActual);
                pOld = point;
            }
        }
    }

    /**
     * Returns the number of strokes with at least one point; zero means nothing has been drawn.
     */
    public int getDrawSize() {
        return listaPuntos.size();
    }

    /**
     * Capturamos las coordenadas haciendo uso del OnTouch
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // DOWN, MOVE and every other action except UP add a point to the current stroke.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            Point point = new Point();
            point.x = event.getX();
            point.y = event.getY();
            point.paintPunto = paintActual;

            // The stroke list is created on the first point, so an UP with no points before it
            // still moves paintActual on and leaves its index with no list.
            if (listaPuntos.size() <= paintActual) {
                List<Point> listaPuntosDrawable = new ArrayList<Point>();
                listaPuntos.add(listaPuntosDrawable);
            }
            listaPuntos.get(paintActual).add(point);
            invalidate();
            return true;
        }
        // Aumentamos la posicion de paint para el siguiente trazo.
        paintActual++;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3f);
        p.setColor(Color.BLACK);
        listaPaints.add(p);

        return super.onTouchEvent(event);
    }

    public void limpiarPantalla() {
        setDrawingCacheEnabled(false);
        // New lists replace the old ones and the index goes back to 0 with one fresh paint, which
        // is the same state the constructor leaves.
        listaPaints = new ArrayList<Paint>();
        listaPuntos = new ArrayList<List<Point>>();
        paintActual = 0;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3f);
        p.setColor(Color.BLACK);
        listaPaints.add(p);
        invalidate();
        setDrawingCacheEnabled(true);
    }

    /**
     * Clase interna que representa un punto en un trazo.
     */
    public static class Point {
        float x, y;
        int paintPunto = 0;
    }
}
