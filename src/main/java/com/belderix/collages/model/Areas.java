/*
 * Holds a collage layout as a list of areas, each with a type string, two corner coordinates, an
 * SVG size and mask, a polygon of vertices, and an optional Android Path. The copy constructors
 * build deep copies, so a layout can be edited without touching its source. The getters turn the
 * vertex list into PointF lists or a flat double array for drawing code.
 */
package com.belderix.collages.model;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Areas {
     /**
      * Starts empty, so a layout built with the default constructor has no areas rather than a
      * null list.
      */
     private List<Area> areas = new ArrayList<>();

     public Areas() {
     }

     /**
      * Makes a deep copy by passing each Area through its own copy constructor; a null source or a
      * null area list leaves this layout empty.
      */
     public Areas(Areas areas) {
         if (areas != null && areas.getAreas() != null) {
             for (Area area : areas.getAreas()) {
                 this.areas.add(new Area(area));
             }
         }
     }

     /**
      * Returns the live list, so edits made through it change this layout.
      */
     public List<Area> getAreas() {return this.areas;}
     public void setAreas(List<Area> value) {this.areas = value;}
     public static class Vertex {
         private double x;
         private double y;
         public Vertex() {}
         public Vertex(double x, double y){
             this.x = x;
             this.y = y;
         }
         public double getX(){return this.x;}
         public double getY(){return this.y;}
         public void setX(double value) {this.x = value;}
         public void setY(double value) {this.y = value;}
     }

     /**
      * One region of a layout; the default constructor gives type "lines", an empty mask and no
      * vertices.
      */
     public static class Area {
         private java.lang.String areaType;
         private double x1;
         private double x2;
         private double y1;
         private double y2;
         private double svgHeight;
         private double svgWidth;
         private java.lang.String svgMask;
         private List<Vertex> vertices;

         public Area(){
             this.areaType = "lines";
             this.svgMask = "";
             this.vertices = new ArrayList<Vertex>();
         }

         /**
          * Calls the default constructor first so fields keep their defaults when the source holds
          * nulls. Null vertices are skipped: a source with three vertices, one of them null,
          * yields a copy with two.
          */
         public Area(Area area){
             this();
             if (area.areaType != null) {
                 this.areaType = new String(area.areaType);
             }
             this.x1 = area.x1;
             this.x2 = area.x2;
             this.y1 = area.y1;
             this.y2 = area.y2;
             this.svgHeight = area.svgHeight;
             this.svgWidth = area.svgWidth;
             if (area.svgMask != null) {
                 this.svgMask = new String(area.svgMask);
             }
             if (area.vertices != null) {
                 for (Vertex vertex : area.vertices) {
                     if (vertex != null) {
                         this.vertices.add(new Vertex(vertex.x, vertex.y));
                     }
                 }
             }
         }
         public java.lang.String getAreaType(){return this.areaType;}
         public Path getPath(){return this.path;}
         /**
          * Builds a new list on each call and narrows each double coordinate to float.
          */
         public List<PointF> getPoints() {
             List<PointF> list = new ArrayList<PointF>();
             for (Vertex v : this.vertices) {
                 list.add(new PointF((float) v.x, (float) v.y));
             }
             return list;
         }
         public double getSvgHeight(){return this.svgHeight;}
         public java.lang.String getSvgMask(){return this.svgMask;}
         public double getSvgWidth(){return this.svgWidth;}
         public List<Vertex> getVertices(){return this.vertices;}
         // Flattened vertices as consecutive x, y pairs
         public double [] getVerticesArray() {
             // Uses two slots per vertex, so three vertices give six entries: x0, y0, x1, y1, x2,
             // y2.
             double [] a = new double[this.vertices.size() * 2];
             int count = 0;
             for (Vertex v : this.vertices) {
                 a[count++] = v.x;
                 a[count++] = v.y;
             }
             return a;
         }
         public double getX1(){return this.x1;}
         public double getX2(){return this.x2;}
         public double getY1(){return this.y1;}
         public double getY2(){return this.y2;}
         public void setAreaType(java.lang.String value) {this.areaType = value;}
         public void setPath(Path value) {this.path = value;}
         public void setSvgHeight(double value) {this.svgHeight = value;}
         public void setSvgMask(java.lang.String value) {this.svgMask = value;}
         public void setSvgWidth(double value) {this.svgWidth = value;}
         /**
          * Stores the list reference itself, so later changes to the passed list show up here.
          */
         public void setVertices(List<Vertex> value) {this.vertices = value;}
         public void setX1(double value) {this.x1 = value;}
         public void setX2(double value) {this.x2 = value;}
         public void setY1(double value) {this.y1 = value;}
         public void setY2(double value) {this.y2 = value;}

         private Path path;
     }
 }
