/*
 * getPath walks the tree from the root, carrying the product of the transforms above each node.
 * Every drawable element becomes a Path through getShape, is moved by that matrix and is appended
 * to the result. Path data is replayed by PathConverter, which keeps the current point and the
 * subpath start so that endpoint arcs can be rebuilt as cubic Béziers. Only static methods exist.
 */
package com.caverock.androidsvg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Builds one outline from the shapes of a parsed SVG, in the document's user units (the viewBox
 * is not applied). Element and group transforms are applied; text, images and the contents of
 * defs, masks, clip paths, markers, patterns and symbols are left out.
 */
public final class SvgPath {

    private SvgPath() {
    }

    public static Path getPath(SVG svg) {
        Path path = new Path();
        // The root starts with an identity matrix; an SVG with no usable shapes gives an empty
        // path.
        addChildren(path, svg.getRootElement(), new Matrix());
        return path;
    }

    private static void addChildren(Path path, SVG.SvgContainer container, Matrix matrix) {
        // Children are added in document order, each as its own subpath of the result.
        for (SVG.SvgObject child : container.getChildren()) {
            if (child instanceof SVG.NotDirectlyRendered) {
                continue;
            }
            if (child instanceof SVG.Group) {
                // A group adds its own transform to the inherited one for all its children.
                addChildren(path, (SVG.Group) child, concat(matrix, ((SVG.Group) child).transform));
            } else if (child instanceof SVG.SvgContainer) {
                // Other containers pass the inherited matrix on unchanged.
                addChildren(path, (SVG.SvgContainer) child, matrix);
            } else if (child instanceof SVG.GraphicsElement) {
                Path shape = getShape((SVG.GraphicsElement) child);
                if (shape != null) {
                    shape.transform(concat(matrix, ((SVG.GraphicsElement) child).transform));
                    path.addPath(shape);
                }
            }
        }
    }

    // The element's own transform is applied first, then its parents'.
    private static Matrix concat(Matrix parent, Matrix transform) {
        // The matrix is copied so that one child's transform never leaks into its siblings.
        Matrix matrix = new Matrix(parent);
        if (transform != null) {
            // For example, with a parent translate(10, 0) and an element scale(2), the point (1,
            // 1) maps to (2, 2) and then to (12, 2).
            matrix.preConcat(transform);
        }
        return matrix;
    }

    private static Path getShape(SVG.GraphicsElement element) {
        Path path = new Path();
        if (element instanceof SVG.Path) {
            SVG.PathDefinition d = ((SVG.Path) element).d;
            // A path element without data adds nothing.
            if (d == null) {
                return null;
            }
            d.enumeratePath(new PathConverter(path));
        } else if (element instanceof SVG.Rect) {
            SVG.Rect rect = (SVG.Rect) element;
            float x = value(rect.x);
            float y = value(rect.y);
            float w = value(rect.width);
            float h = value(rect.height);
            // A missing radius takes the other one, and each is at most half the side.
            float rx = rect.rx != null ? value(rect.rx) : value(rect.ry);
            float ry = rect.ry != null ? value(rect.ry) : value(rect.rx);
            // For example, with rx 30, no ry, width 40 and height 100, ry becomes 30, then rx is
            // cut to 20 and ry stays 30; with neither radius given both are 0 and the corners are
            // sharp.
            rx = Math.min(rx, w / 2);
            ry = Math.min(ry, h / 2);
            path.addRoundRect(new RectF(x, y, x + w, y + h), rx, ry, Path.Direction.CW);
        } else if (element instanceof SVG.Circle) {
            SVG.Circle circle = (SVG.Circle) element;
            // A missing centre or radius counts as 0 through value.
            path.addCircle(value(circle.cx), value(circle.cy), value(circle.r), Path.Direction.CW);
        } else if (element instanceof SVG.Ellipse) {
            SVG.Ellipse ellipse = (SVG.Ellipse) element;
            float cx = value(ellipse.cx);
            float cy = value(ellipse.cy);
            float rx = value(ellipse.rx);
            float ry = value(ellipse.ry);
            path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
        } else if (element instanceof SVG.Line) {
            SVG.Line line = (SVG.Line) element;
            // A line is an open two-point subpath and encloses no area.
            path.moveTo(value(line.x1), value(line.y1));
            path.lineTo(value(line.x2), value(line.y2));
        } else if (element instanceof SVG.PolyLine) {
            float[] points = ((SVG.PolyLine) element).points;
            // Fewer than one coordinate pair gives no shape.
            if (points == null || points.length < 2) {
                return null;
            }
            path.moveTo(points[0], points[1]);
            // Only whole pairs are used, so an odd count drops the last number; for example, 5
            // numbers give the points (p0, p1) and (p2, p3).
            for (int i = 2; i + 1 < points.length; i += 2) {
                path.lineTo(points[i], points[i + 1]);
            }
            // A Polygon shares the points of PolyLine and is closed back to its first point.
            if (element instanceof SVG.Polygon) {
                path.close();
            }
        } else {
            // Any other graphics element yields null and is left out.
            return null;
        }
        return path;
    }

    private static float value(SVG.Length length) {
        return length == null ? 0 : length.floatValue();
    }

    /**
     * Mirrors each path command onto the Android Path while tracking the current point, which
     * arcTo needs as its start, and the subpath start, which close returns to.
     */
    private static class PathConverter implements SVG.PathInterface {
        private final Path path;
        private float lastX;
        private float lastY;
        private float startX;
        private float startY;

        PathConverter(Path path) {
            this.path = path;
        }

        @Override
        public void moveTo(float x, float y) {
            path.moveTo(x, y);
            startX = lastX = x;
            startY = lastY = y;
        }

        @Override
        public void lineTo(float x, float y) {
            path.lineTo(x, y);
            lastX = x;
            lastY = y;
        }

        @Override
        public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            path.cubicTo(x1, y1, x2, y2, x3, y3);
            lastX = x3;
            lastY = y3;
        }

        @Override
        public void quadTo(float x1, float y1, float x2, float y2) {
            path.quadTo(x1, y1, x2, y2);
            lastX = x2;
            lastY = y2;
        }

        /**
         * Turns the SVG endpoint arc into its centre form and draws it as cubic Béziers of at
         * most 90 degrees each.
         */
        @Override
        public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArc, boolean sweep, float x, float y) {
            // An arc that ends where it starts draws nothing.
            if (lastX == x && lastY == y) {
                return;
            }
            // A zero radius makes the arc a straight line.
            if (rx == 0 || ry == 0) {
                lineTo(x, y);
                return;
            }
            double rX = Math.abs(rx);
            double rY = Math.abs(ry);
            double phi = Math.toRadians(xAxisRotation);
            double cos = Math.cos(phi);
            double sin = Math.sin(phi);
            double dx = (lastX - x) / 2.0;
            double dy = (lastY - y) / 2.0;
            // (x1, y1) is the half-chord from the end to the start, turned by -phi into the
            // ellipse's own axes.
            double x1 = cos * dx + sin * dy;
            double y1 = -sin * dx + cos * dy;
            // Radii too small to reach the end point are scaled up.
            double lambda = x1 * x1 / (rX * rX) + y1 * y1 / (rY * rY);
            // For example, a radius of 1 and a chord from (0, 0) to (4, 0) give x1 = -2 and lambda
            // = 4, so both radii grow to 2 and the centre lands on the chord's midpoint.
            if (lambda > 1) {
                rX *= Math.sqrt(lambda);
                rY *= Math.sqrt(lambda);
            }
            double num = rX * rX * rY * rY - rX * rX * y1 * y1 - rY * rY * x1 * x1;
            double den = rX * rX * y1 * y1 + rY * rY * x1 * x1;
            // The ratio is clamped at 0 because scaled-up radii can make num slightly negative
            // through rounding; den is above 0 because the end points differ.
            double coef = Math.sqrt(Math.max(0, num / den));
            // Of the two possible centres, this sign picks the one that matches the large-arc and
            // sweep flags.
            if (largeArc == sweep) {
                coef = -coef;
            }
            double cx1 = coef * rX * y1 / rY;
            double cy1 = -coef * rY * x1 / rX;
            double cx = cos * cx1 - sin * cy1 + (lastX + x) / 2.0;
            double cy = sin * cx1 + cos * cy1 + (lastY + y) / 2.0;
            // theta is the start angle and delta the sweep, both measured on the ellipse scaled to
            // a unit circle.
            double theta = Math.atan2((y1 - cy1) / rY, (x1 - cx1) / rX);
            double delta = Math.atan2((-y1 - cy1) / rY, (-x1 - cx1) / rX) - theta;
            // A positive-sweep arc must turn forwards, so a delta of -PI/2 becomes 3PI/2; the
            // reverse holds for a negative sweep.
            if (sweep && delta < 0) {
                delta += 2 * Math.PI;
            } else if (!sweep && delta > 0) {
                delta -= 2 * Math.PI;
            }
            // One cubic per quarter turn or less, so a delta of PI gives 2; the small epsilon
            // stops a quarter turn that rounding puts just above PI/2 from taking 2 segments.
            int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-9);
            double step = delta / segments;
            // The control distance for a circular arc of angle step; a quarter turn gives 4/3 ×
            // tan(PI/8), about 0.552.
            double t = 4.0 / 3.0 * Math.tan(step / 4);
            for (int i = 0; i < segments; i++) {
                // Each segment runs from angle a1 to a2; its first control point lies along the
                // tangent at a1 and its second lies back along the tangent at a2.
                double a1 = theta + i * step;
                double a2 = a1 + step;
                double cos1 = Math.cos(a1);
                double sin1 = Math.sin(a1);
                double cos2 = Math.cos(a2);
                double sin2 = Math.sin(a2);
                // Control points on the unit circle, then scaled, rotated and moved to the centre.
                double[] p = {cos1 - t * sin1, sin1 + t * cos1, cos2 + t * sin2, sin2 - t * cos2, cos2, sin2};
                float[] q = new float[6];
                for (int j = 0; j < 6; j += 2) {
                    q[j] = (float) (cx + rX * p[j] * cos - rY * p[j + 1] * sin);
                    q[j + 1] = (float) (cy + rX * p[j] * sin + rY * p[j + 1] * cos);
                }
                if (i == segments - 1) {
                    // The last point is set to the exact end, so rounding never leaves a gap
                    // before the next command.
                    q[4] = x;
                    q[5] = y;
                }
                path.cubicTo(q[0], q[1], q[2], q[3], q[4], q[5]);
            }
            lastX = x;
            lastY = y;
        }

        @Override
        public void close() {
            path.close();
            // close moves the current point back to the subpath start, which is where a following
            // arc would begin.
            lastX = startX;
            lastY = startY;
        }
    }
}
