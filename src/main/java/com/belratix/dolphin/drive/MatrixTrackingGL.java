/*
 * Implements GL11 by passing each call to a wrapped GL11. For every matrix operation it also
 * applies the same operation to one of three MatrixStack copies kept in Java, so the modelview,
 * projection and texture matrices can be read back with glGetFloatv without asking the driver.
 * glMatrixMode picks which copy the following matrix calls update, in the same way GL picks its
 * current matrix. Fixed-point variants are converted from 16.16 to float before they reach a copy.
 * The copies only receive the calls the driver receives and are never sent back to it, so they
 * follow GL's matrices only while every matrix call goes through this wrapper. All other calls are
 * forwarded unchanged.
 */
package com.belratix.dolphin.drive;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Wraps the device GL and tracks the modelview, projection and texture matrix stacks,
 * so the engine can read them back even where glGetFloatv cannot (OpenGL ES 1.0).
 */
public class MatrixTrackingGL implements GL11 {

    /** A stack of 4x4 column-major matrices, as GL keeps them. */
    public static class MatrixStack {
        /**
         * Up to 32 matrices of 16 floats each are stored end to end in one array of 512 floats.
         */
        private static final int MAX_DEPTH = 32;
        private final float[] stack = new float[16 * MAX_DEPTH];
        /**
         * temp holds a matrix built by rotate, frustum or ortho before it is multiplied in. result
         * receives the product, so the current matrix is not overwritten while glMultMatrixf is
         * still reading it.
         */
        private final float[] temp = new float[16];
        private final float[] result = new float[16];
        /**
         * Float offset of the current matrix in stack, always a multiple of 16 (0, 16, 32 …), not
         * a depth count.
         */
        private int top = 0;

        /**
         * Starts with the identity in slot 0, as GL's stacks start.
         */
        public MatrixStack() {
            glLoadIdentity();
        }

        public void glLoadIdentity() {
            // Only indices 0, 5, 10 and 15 satisfy i % 5 == 0, and in a 4x4 array these are
            // exactly the diagonal; every other entry becomes 0. Only the top slot is reset, and
            // the slots below keep their values.
            for (int i = 0; i < 16; i++)
                stack[top + i] = (i % 5 == 0) ? 1f : 0f;
        }

        public void glLoadMatrixf(float[] m, int offset) {
            // Replaces only the top matrix; m must hold 16 floats from offset, in column-major
            // order.
            System.arraycopy(m, offset, stack, top, 16);
        }

        public void glMultMatrixf(float[] m, int offset) {
            // Post-multiplies, current = current × m, as GL does, with element (row, col) at index
            // col * 4 + row. Example: current is a translation by 2 along x (index 12 = 2) and m
            // is a scale by 3 on x (index 0 = 3). The result has index 0 = 3 and index 12 = 2, so
            // points are scaled first and then moved.
            for (int col = 0; col < 4; col++)
                for (int row = 0; row < 4; row++) {
                    float sum = 0;
                    for (int k = 0; k < 4; k++)
                        sum += stack[top + k * 4 + row] * m[offset + col * 4 + k];
                    result[col * 4 + row] = sum;
                }
            // Copied back only after all 16 sums, since each sum reads entries of the current
            // matrix that an earlier result would already have replaced.
            System.arraycopy(result, 0, stack, top, 16);
        }

        public void glPushMatrix() {
            // With 512 floats the check passes while top is at most 480, so the deepest top is
            // 496, the 32nd slot. One more push throws instead of writing past the array.
            if (top + 16 >= stack.length)
                throw new IllegalStateException("matrix stack overflow");
            // The new top starts as a copy of the one below. Later changes therefore build on the
            // pushed matrix, and a pop brings the old one back untouched.
            System.arraycopy(stack, top, stack, top + 16, 16);
            top += 16;
        }

        public void glPopMatrix() {
            // Popping at slot 0 throws. A pop only moves top down and leaves the old values in the
            // array, where the next push overwrites them.
            if (top == 0)
                throw new IllegalStateException("matrix stack underflow");
            top -= 16;
        }

        public void glTranslatef(float x, float y, float z) {
            // Same as multiplying by a translation matrix, but only column 3 changes: it gains
            // column 0 times x plus column 1 times y plus column 2 times z. From the identity,
            // glTranslatef(2, 3, 4) sets indices 12, 13 and 14 to 2, 3 and 4.
            for (int row = 0; row < 4; row++)
                stack[top + 12 + row] += stack[top + row] * x + stack[top + 4 + row] * y + stack[top + 8 + row] * z;
        }

        public void glScalef(float x, float y, float z) {
            // Post-multiplying by diag(x, y, z, 1) scales columns 0, 1 and 2 and leaves column 3,
            // the translation, as it is.
            for (int row = 0; row < 4; row++) {
                stack[top + row] *= x;
                stack[top + 4 + row] *= y;
                stack[top + 8 + row] *= z;
            }
        }

        public void glRotatef(float angle, float x, float y, float z) {
            // A zero axis cannot be normalised, so the matrix is left unchanged. Otherwise the
            // axis is scaled to length 1 before the axis-angle formula is applied.
            float len = (float) Math.sqrt(x * x + y * y + z * z);
            if (len == 0f)
                return;
            x /= len; y /= len; z /= len;
            double r = Math.toRadians(angle);
            float c = (float) Math.cos(r), s = (float) Math.sin(r), nc = 1f - c;
            // Arguments go in column order, four per column. Rotating 90 degrees about (0, 0, 1)
            // gives c ≈ 0, s = 1 and a first column of (0, 1, 0, 0), so the x axis is carried onto
            // y.
            setTemp(x * x * nc + c, y * x * nc + z * s, x * z * nc - y * s, 0,
                    x * y * nc - z * s, y * y * nc + c, y * z * nc + x * s, 0,
                    x * z * nc + y * s, y * z * nc - x * s, z * z * nc + c, 0,
                    0, 0, 0, 1);
            glMultMatrixf(temp, 0);
        }

        public void glFrustumf(float l, float r, float b, float t, float n, float f) {
            // The perspective matrix of glFrustum, written column by column. The -1 at index 11
            // puts -z into w, so the later divide by w shrinks distant points. As in GL, the
            // matrix is multiplied onto the current one rather than loaded.
            setTemp(2 * n / (r - l), 0, 0, 0,
                    0, 2 * n / (t - b), 0, 0,
                    (r + l) / (r - l), (t + b) / (t - b), -(f + n) / (f - n), -1,
                    0, 0, -2 * f * n / (f - n), 0);
            glMultMatrixf(temp, 0);
        }

        public void glOrthof(float l, float r, float b, float t, float n, float f) {
            // Orthographic matrix: there is no -1 feeding w, so depth does not shrink anything,
            // and column 3 moves the box's centre to the origin. With l = 0 and r = 480 the x
            // terms are 2/480 and -1, which map 0 to -1 and 480 to 1.
            setTemp(2 / (r - l), 0, 0, 0,
                    0, 2 / (t - b), 0, 0,
                    0, 0, -2 / (f - n), 0,
                    -(r + l) / (r - l), -(t + b) / (t - b), -(f + n) / (f - n), 1);
            glMultMatrixf(temp, 0);
        }

        public void getMatrix(float[] dest, int offset) {
            // Copies the top matrix out, so callers get a snapshot that later calls do not change.
            System.arraycopy(stack, top, dest, offset, 16);
        }

        private void setTemp(float... m) {
            // Varargs lets a matrix be written as 16 literal values; only the first 16 are copied.
            System.arraycopy(m, 0, temp, 0, 16);
        }
    }

    /**
     * Every call is forwarded to this object, and any tracking is done after the forwarded call.
     */
    private final GL11 gl;
    /**
     * The stack that the next matrix call updates; it follows glMatrixMode.
     */
    private MatrixStack current;
    /**
     * One shared conversion array: fixedToFloat and both read methods return it. Each result has
     * to be consumed by a stack before the next conversion overwrites it.
     */
    private final float[] scratch = new float[16];

    /**
     * Public, so the tracked matrices can also be read directly with getMatrix.
     */
    public final MatrixStack mModelView = new MatrixStack();
    public final MatrixStack mProjection = new MatrixStack();
    public final MatrixStack mTexture = new MatrixStack();

    public MatrixTrackingGL(GL11 gl) {
        this.gl = gl;
        // GL starts in modelview mode, so tracking starts there too.
        current = mModelView;
    }

    private static float fixedToFloat(int x) {
        // 16.16 fixed point: 65536 is 1.0, so 98304 gives 1.5 and -32768 gives -0.5.
        return x / 65536.0f;
    }

    private float[] fixedToFloat(int[] m, int offset) {
        // Converts 16 fixed-point entries, from offset, into scratch.
        for (int i = 0; i < 16; i++)
            scratch[i] = fixedToFloat(m[offset + i]);
        return scratch;
    }

    private float[] read(FloatBuffer m) {
        // The relative get moves the buffer's position by 16. Restoring it leaves the caller's
        // buffer as it was handed in.
        int p = m.position();
        m.get(scratch, 0, 16);
        m.position(p);
        return scratch;
    }

    private float[] read(IntBuffer m) {
        // Absolute reads from the current position, so this one never moves the buffer.
        int p = m.position();
        for (int i = 0; i < 16; i++)
            scratch[i] = fixedToFloat(m.get(p + i));
        return scratch;
    }

    // ---- matrix calls: forwarded and tracked ----
    public void glMatrixMode(int mode) {
        // GL_PROJECTION and GL_TEXTURE get their own stacks. Any other mode, GL_MODELVIEW
        // included, falls back to the modelview stack.
        gl.glMatrixMode(mode);
        current = mode == GL10.GL_PROJECTION ? mProjection : mode == GL10.GL_TEXTURE ? mTexture : mModelView;
    }
    /**
     * Each matrix call goes to the driver first and then to the same operation on the current
     * tracked stack.
     */
    public void glLoadIdentity() { gl.glLoadIdentity(); current.glLoadIdentity(); }
    public void glLoadMatrixf(float[] m, int offset) { gl.glLoadMatrixf(m, offset); current.glLoadMatrixf(m, offset); }
    /**
     * The driver is called before read, which then takes the same 16 floats from the buffer's
     * current position.
     */
    public void glLoadMatrixf(FloatBuffer m) { gl.glLoadMatrixf(m); current.glLoadMatrixf(read(m), 0); }
    public void glLoadMatrixx(int[] m, int offset) { gl.glLoadMatrixx(m, offset); current.glLoadMatrixf(fixedToFloat(m, offset), 0); }
    public void glLoadMatrixx(IntBuffer m) { gl.glLoadMatrixx(m); current.glLoadMatrixf(read(m), 0); }
    public void glMultMatrixf(float[] m, int offset) { gl.glMultMatrixf(m, offset); current.glMultMatrixf(m, offset); }
    public void glMultMatrixf(FloatBuffer m) { gl.glMultMatrixf(m); current.glMultMatrixf(read(m), 0); }
    public void glMultMatrixx(int[] m, int offset) { gl.glMultMatrixx(m, offset); current.glMultMatrixf(fixedToFloat(m, offset), 0); }
    public void glMultMatrixx(IntBuffer m) { gl.glMultMatrixx(m); current.glMultMatrixf(read(m), 0); }
    /**
     * Pushes and pops both stacks together. The tracked one throws when a push would need a 33rd
     * matrix, or on a pop at the first matrix.
     */
    public void glPushMatrix() { gl.glPushMatrix(); current.glPushMatrix(); }
    public void glPopMatrix() { gl.glPopMatrix(); current.glPopMatrix(); }
    public void glRotatef(float a, float x, float y, float z) { gl.glRotatef(a, x, y, z); current.glRotatef(a, x, y, z); }
    /**
     * The glRotatex angle is fixed point as well, so 90 degrees arrives as 90 × 65536 and is
     * converted back to 90.
     */
    public void glRotatex(int a, int x, int y, int z) { gl.glRotatex(a, x, y, z); current.glRotatef(fixedToFloat(a), fixedToFloat(x), fixedToFloat(y), fixedToFloat(z)); }
    public void glScalef(float x, float y, float z) { gl.glScalef(x, y, z); current.glScalef(x, y, z); }
    public void glScalex(int x, int y, int z) { gl.glScalex(x, y, z); current.glScalef(fixedToFloat(x), fixedToFloat(y), fixedToFloat(z)); }
    public void glTranslatef(float x, float y, float z) { gl.glTranslatef(x, y, z); current.glTranslatef(x, y, z); }
    public void glTranslatex(int x, int y, int z) { gl.glTranslatex(x, y, z); current.glTranslatef(fixedToFloat(x), fixedToFloat(y), fixedToFloat(z)); }
    public void glFrustumf(float l, float r, float b, float t, float n, float f) { gl.glFrustumf(l, r, b, t, n, f); current.glFrustumf(l, r, b, t, n, f); }
    public void glFrustumx(int l, int r, int b, int t, int n, int f) { gl.glFrustumx(l, r, b, t, n, f); current.glFrustumf(fixedToFloat(l), fixedToFloat(r), fixedToFloat(b), fixedToFloat(t), fixedToFloat(n), fixedToFloat(f)); }
    public void glOrthof(float l, float r, float b, float t, float n, float f) { gl.glOrthof(l, r, b, t, n, f); current.glOrthof(l, r, b, t, n, f); }
    public void glOrthox(int l, int r, int b, int t, int n, int f) { gl.glOrthox(l, r, b, t, n, f); current.glOrthof(fixedToFloat(l), fixedToFloat(r), fixedToFloat(b), fixedToFloat(t), fixedToFloat(n), fixedToFloat(f)); }

    private MatrixStack stackFor(int pname) {
        // Maps the three matrix query names to their stacks; null means the query is not one of
        // these matrices.
        switch (pname) {
            case GL11.GL_MODELVIEW_MATRIX: return mModelView;
            case GL11.GL_PROJECTION_MATRIX: return mProjection;
            case GL11.GL_TEXTURE_MATRIX: return mTexture;
            default: return null;
        }
    }

    /** Matrix queries are answered from the tracked stacks; anything else goes to the driver. */
    public void glGetFloatv(int pname, float[] params, int offset) {
        MatrixStack s = stackFor(pname);
        // Matrix queries never reach the driver; the answer is the tracked top matrix.
        if (s != null) s.getMatrix(params, offset); else gl.glGetFloatv(pname, params, offset);
    }
    public void glGetFloatv(int pname, FloatBuffer params) {
        MatrixStack s = stackFor(pname);
        if (s == null) { gl.glGetFloatv(pname, params); return; }
        // Goes through scratch, then writes 16 floats at the buffer's position and moves the
        // position back, as read does for input.
        s.getMatrix(scratch, 0);
        int p = params.position();
        params.put(scratch, 0, 16);
        params.position(p);
    }

    // ---- everything else is forwarded unchanged ----
    public void glActiveTexture(int p0) { gl.glActiveTexture(p0); }
    /**
     * Only glGetFloatv is answered from the tracked stacks. Matrix queries through glGetIntegerv,
     * glGetFixedv or the other getters below still go to the driver.
     */
    public void glAlphaFunc(int p0, float p1) { gl.glAlphaFunc(p0, p1); }
    public void glAlphaFuncx(int p0, int p1) { gl.glAlphaFuncx(p0, p1); }
    public void glBindTexture(int p0, int p1) { gl.glBindTexture(p0, p1); }
    public void glBlendFunc(int p0, int p1) { gl.glBlendFunc(p0, p1); }
    public void glClear(int p0) { gl.glClear(p0); }
    public void glClearColor(float p0, float p1, float p2, float p3) { gl.glClearColor(p0, p1, p2, p3); }
    public void glClearColorx(int p0, int p1, int p2, int p3) { gl.glClearColorx(p0, p1, p2, p3); }
    public void glClearDepthf(float p0) { gl.glClearDepthf(p0); }
    public void glClearDepthx(int p0) { gl.glClearDepthx(p0); }
    public void glClearStencil(int p0) { gl.glClearStencil(p0); }
    public void glClientActiveTexture(int p0) { gl.glClientActiveTexture(p0); }
    public void glColor4f(float p0, float p1, float p2, float p3) { gl.glColor4f(p0, p1, p2, p3); }
    public void glColor4x(int p0, int p1, int p2, int p3) { gl.glColor4x(p0, p1, p2, p3); }
    public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) { gl.glColorMask(p0, p1, p2, p3); }
    public void glColorPointer(int p0, int p1, int p2, Buffer p3) { gl.glColorPointer(p0, p1, p2, p3); }
    public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, Buffer p7) { gl.glCompressedTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
    public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { gl.glCompressedTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }
    public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { gl.glCopyTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
    public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { gl.glCopyTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
    public void glCullFace(int p0) { gl.glCullFace(p0); }
    public void glDeleteTextures(int p0, int[] p1, int p2) { gl.glDeleteTextures(p0, p1, p2); }
    public void glDeleteTextures(int p0, IntBuffer p1) { gl.glDeleteTextures(p0, p1); }
    public void glDepthFunc(int p0) { gl.glDepthFunc(p0); }
    public void glDepthMask(boolean p0) { gl.glDepthMask(p0); }
    public void glDepthRangef(float p0, float p1) { gl.glDepthRangef(p0, p1); }
    public void glDepthRangex(int p0, int p1) { gl.glDepthRangex(p0, p1); }
    public void glDisable(int p0) { gl.glDisable(p0); }
    public void glDisableClientState(int p0) { gl.glDisableClientState(p0); }
    /**
     * Drawing uses GL's own matrices; the tracked stacks are never sent to the driver.
     */
    public void glDrawArrays(int p0, int p1, int p2) { gl.glDrawArrays(p0, p1, p2); }
    public void glDrawElements(int p0, int p1, int p2, Buffer p3) { gl.glDrawElements(p0, p1, p2, p3); }
    public void glEnable(int p0) { gl.glEnable(p0); }
    public void glEnableClientState(int p0) { gl.glEnableClientState(p0); }
    public void glFinish() { gl.glFinish(); }
    public void glFlush() { gl.glFlush(); }
    public void glFogf(int p0, float p1) { gl.glFogf(p0, p1); }
    public void glFogfv(int p0, float[] p1, int p2) { gl.glFogfv(p0, p1, p2); }
    public void glFogfv(int p0, FloatBuffer p1) { gl.glFogfv(p0, p1); }
    public void glFogx(int p0, int p1) { gl.glFogx(p0, p1); }
    public void glFogxv(int p0, int[] p1, int p2) { gl.glFogxv(p0, p1, p2); }
    public void glFogxv(int p0, IntBuffer p1) { gl.glFogxv(p0, p1); }
    public void glFrontFace(int p0) { gl.glFrontFace(p0); }
    public void glGenTextures(int p0, int[] p1, int p2) { gl.glGenTextures(p0, p1, p2); }
    public void glGenTextures(int p0, IntBuffer p1) { gl.glGenTextures(p0, p1); }
    public int glGetError() { return gl.glGetError(); }
    public void glGetIntegerv(int p0, int[] p1, int p2) { gl.glGetIntegerv(p0, p1, p2); }
    public void glGetIntegerv(int p0, IntBuffer p1) { gl.glGetIntegerv(p0, p1); }
    public String glGetString(int p0) { return gl.glGetString(p0); }
    public void glHint(int p0, int p1) { gl.glHint(p0, p1); }
    public void glLightModelf(int p0, float p1) { gl.glLightModelf(p0, p1); }
    public void glLightModelfv(int p0, float[] p1, int p2) { gl.glLightModelfv(p0, p1, p2); }
    public void glLightModelfv(int p0, FloatBuffer p1) { gl.glLightModelfv(p0, p1); }
    public void glLightModelx(int p0, int p1) { gl.glLightModelx(p0, p1); }
    public void glLightModelxv(int p0, int[] p1, int p2) { gl.glLightModelxv(p0, p1, p2); }
    public void glLightModelxv(int p0, IntBuffer p1) { gl.glLightModelxv(p0, p1); }
    public void glLightf(int p0, int p1, float p2) { gl.glLightf(p0, p1, p2); }
    public void glLightfv(int p0, int p1, float[] p2, int p3) { gl.glLightfv(p0, p1, p2, p3); }
    public void glLightfv(int p0, int p1, FloatBuffer p2) { gl.glLightfv(p0, p1, p2); }
    public void glLightx(int p0, int p1, int p2) { gl.glLightx(p0, p1, p2); }
    public void glLightxv(int p0, int p1, int[] p2, int p3) { gl.glLightxv(p0, p1, p2, p3); }
    public void glLightxv(int p0, int p1, IntBuffer p2) { gl.glLightxv(p0, p1, p2); }
    public void glLineWidth(float p0) { gl.glLineWidth(p0); }
    public void glLineWidthx(int p0) { gl.glLineWidthx(p0); }
    public void glLogicOp(int p0) { gl.glLogicOp(p0); }
    public void glMaterialf(int p0, int p1, float p2) { gl.glMaterialf(p0, p1, p2); }
    public void glMaterialfv(int p0, int p1, float[] p2, int p3) { gl.glMaterialfv(p0, p1, p2, p3); }
    public void glMaterialfv(int p0, int p1, FloatBuffer p2) { gl.glMaterialfv(p0, p1, p2); }
    public void glMaterialx(int p0, int p1, int p2) { gl.glMaterialx(p0, p1, p2); }
    public void glMaterialxv(int p0, int p1, int[] p2, int p3) { gl.glMaterialxv(p0, p1, p2, p3); }
    public void glMaterialxv(int p0, int p1, IntBuffer p2) { gl.glMaterialxv(p0, p1, p2); }
    public void glMultiTexCoord4f(int p0, float p1, float p2, float p3, float p4) { gl.glMultiTexCoord4f(p0, p1, p2, p3, p4); }
    public void glMultiTexCoord4x(int p0, int p1, int p2, int p3, int p4) { gl.glMultiTexCoord4x(p0, p1, p2, p3, p4); }
    public void glNormal3f(float p0, float p1, float p2) { gl.glNormal3f(p0, p1, p2); }
    public void glNormal3x(int p0, int p1, int p2) { gl.glNormal3x(p0, p1, p2); }
    public void glNormalPointer(int p0, int p1, Buffer p2) { gl.glNormalPointer(p0, p1, p2); }
    public void glPixelStorei(int p0, int p1) { gl.glPixelStorei(p0, p1); }
    public void glPointSize(float p0) { gl.glPointSize(p0); }
    public void glPointSizex(int p0) { gl.glPointSizex(p0); }
    public void glPolygonOffset(float p0, float p1) { gl.glPolygonOffset(p0, p1); }
    public void glPolygonOffsetx(int p0, int p1) { gl.glPolygonOffsetx(p0, p1); }
    public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, Buffer p6) { gl.glReadPixels(p0, p1, p2, p3, p4, p5, p6); }
    public void glSampleCoverage(float p0, boolean p1) { gl.glSampleCoverage(p0, p1); }
    public void glSampleCoveragex(int p0, boolean p1) { gl.glSampleCoveragex(p0, p1); }
    public void glScissor(int p0, int p1, int p2, int p3) { gl.glScissor(p0, p1, p2, p3); }
    public void glShadeModel(int p0) { gl.glShadeModel(p0); }
    public void glStencilFunc(int p0, int p1, int p2) { gl.glStencilFunc(p0, p1, p2); }
    public void glStencilMask(int p0) { gl.glStencilMask(p0); }
    public void glStencilOp(int p0, int p1, int p2) { gl.glStencilOp(p0, p1, p2); }
    public void glTexCoordPointer(int p0, int p1, int p2, Buffer p3) { gl.glTexCoordPointer(p0, p1, p2, p3); }
    public void glTexEnvf(int p0, int p1, float p2) { gl.glTexEnvf(p0, p1, p2); }
    public void glTexEnvfv(int p0, int p1, float[] p2, int p3) { gl.glTexEnvfv(p0, p1, p2, p3); }
    public void glTexEnvfv(int p0, int p1, FloatBuffer p2) { gl.glTexEnvfv(p0, p1, p2); }
    public void glTexEnvx(int p0, int p1, int p2) { gl.glTexEnvx(p0, p1, p2); }
    public void glTexEnvxv(int p0, int p1, int[] p2, int p3) { gl.glTexEnvxv(p0, p1, p2, p3); }
    public void glTexEnvxv(int p0, int p1, IntBuffer p2) { gl.glTexEnvxv(p0, p1, p2); }
    public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { gl.glTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }
    public void glTexParameterf(int p0, int p1, float p2) { gl.glTexParameterf(p0, p1, p2); }
    public void glTexParameterx(int p0, int p1, int p2) { gl.glTexParameterx(p0, p1, p2); }
    public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { gl.glTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }
    public void glVertexPointer(int p0, int p1, int p2, Buffer p3) { gl.glVertexPointer(p0, p1, p2, p3); }
    public void glViewport(int p0, int p1, int p2, int p3) { gl.glViewport(p0, p1, p2, p3); }
    public void glGetPointerv(int p0, Buffer[] p1) { gl.glGetPointerv(p0, p1); }
    /**
     * Buffer objects: after glBindBuffer, the pointer and glDrawElements overloads whose last
     * argument is an int read from the bound buffer at that offset instead of from a Java Buffer.
     */
    public void glBindBuffer(int p0, int p1) { gl.glBindBuffer(p0, p1); }
    public void glBufferData(int p0, int p1, Buffer p2, int p3) { gl.glBufferData(p0, p1, p2, p3); }
    public void glBufferSubData(int p0, int p1, int p2, Buffer p3) { gl.glBufferSubData(p0, p1, p2, p3); }
    public void glClipPlanef(int p0, float[] p1, int p2) { gl.glClipPlanef(p0, p1, p2); }
    public void glClipPlanef(int p0, FloatBuffer p1) { gl.glClipPlanef(p0, p1); }
    public void glClipPlanex(int p0, int[] p1, int p2) { gl.glClipPlanex(p0, p1, p2); }
    public void glClipPlanex(int p0, IntBuffer p1) { gl.glClipPlanex(p0, p1); }
    public void glColor4ub(byte p0, byte p1, byte p2, byte p3) { gl.glColor4ub(p0, p1, p2, p3); }
    public void glColorPointer(int p0, int p1, int p2, int p3) { gl.glColorPointer(p0, p1, p2, p3); }
    public void glDeleteBuffers(int p0, int[] p1, int p2) { gl.glDeleteBuffers(p0, p1, p2); }
    public void glDeleteBuffers(int p0, IntBuffer p1) { gl.glDeleteBuffers(p0, p1); }
    /**
     * Offset form: indices are taken from the bound element array buffer.
     */
    public void glDrawElements(int p0, int p1, int p2, int p3) { gl.glDrawElements(p0, p1, p2, p3); }
    public void glGenBuffers(int p0, int[] p1, int p2) { gl.glGenBuffers(p0, p1, p2); }
    public void glGenBuffers(int p0, IntBuffer p1) { gl.glGenBuffers(p0, p1); }
    public void glGetBooleanv(int p0, boolean[] p1, int p2) { gl.glGetBooleanv(p0, p1, p2); }
    public void glGetBooleanv(int p0, IntBuffer p1) { gl.glGetBooleanv(p0, p1); }
    public void glGetBufferParameteriv(int p0, int p1, int[] p2, int p3) { gl.glGetBufferParameteriv(p0, p1, p2, p3); }
    public void glGetBufferParameteriv(int p0, int p1, IntBuffer p2) { gl.glGetBufferParameteriv(p0, p1, p2); }
    public void glGetClipPlanef(int p0, float[] p1, int p2) { gl.glGetClipPlanef(p0, p1, p2); }
    public void glGetClipPlanef(int p0, FloatBuffer p1) { gl.glGetClipPlanef(p0, p1); }
    public void glGetClipPlanex(int p0, int[] p1, int p2) { gl.glGetClipPlanex(p0, p1, p2); }
    public void glGetClipPlanex(int p0, IntBuffer p1) { gl.glGetClipPlanex(p0, p1); }
    public void glGetFixedv(int p0, int[] p1, int p2) { gl.glGetFixedv(p0, p1, p2); }
    public void glGetFixedv(int p0, IntBuffer p1) { gl.glGetFixedv(p0, p1); }
    public void glGetLightfv(int p0, int p1, float[] p2, int p3) { gl.glGetLightfv(p0, p1, p2, p3); }
    public void glGetLightfv(int p0, int p1, FloatBuffer p2) { gl.glGetLightfv(p0, p1, p2); }
    public void glGetLightxv(int p0, int p1, int[] p2, int p3) { gl.glGetLightxv(p0, p1, p2, p3); }
    public void glGetLightxv(int p0, int p1, IntBuffer p2) { gl.glGetLightxv(p0, p1, p2); }
    public void glGetMaterialfv(int p0, int p1, float[] p2, int p3) { gl.glGetMaterialfv(p0, p1, p2, p3); }
    public void glGetMaterialfv(int p0, int p1, FloatBuffer p2) { gl.glGetMaterialfv(p0, p1, p2); }
    public void glGetMaterialxv(int p0, int p1, int[] p2, int p3) { gl.glGetMaterialxv(p0, p1, p2, p3); }
    public void glGetMaterialxv(int p0, int p1, IntBuffer p2) { gl.glGetMaterialxv(p0, p1, p2); }
    public void glGetTexEnviv(int p0, int p1, int[] p2, int p3) { gl.glGetTexEnviv(p0, p1, p2, p3); }
    public void glGetTexEnviv(int p0, int p1, IntBuffer p2) { gl.glGetTexEnviv(p0, p1, p2); }
    public void glGetTexEnvxv(int p0, int p1, int[] p2, int p3) { gl.glGetTexEnvxv(p0, p1, p2, p3); }
    public void glGetTexEnvxv(int p0, int p1, IntBuffer p2) { gl.glGetTexEnvxv(p0, p1, p2); }
    public void glGetTexParameterfv(int p0, int p1, float[] p2, int p3) { gl.glGetTexParameterfv(p0, p1, p2, p3); }
    public void glGetTexParameterfv(int p0, int p1, FloatBuffer p2) { gl.glGetTexParameterfv(p0, p1, p2); }
    public void glGetTexParameteriv(int p0, int p1, int[] p2, int p3) { gl.glGetTexParameteriv(p0, p1, p2, p3); }
    public void glGetTexParameteriv(int p0, int p1, IntBuffer p2) { gl.glGetTexParameteriv(p0, p1, p2); }
    public void glGetTexParameterxv(int p0, int p1, int[] p2, int p3) { gl.glGetTexParameterxv(p0, p1, p2, p3); }
    public void glGetTexParameterxv(int p0, int p1, IntBuffer p2) { gl.glGetTexParameterxv(p0, p1, p2); }
    public boolean glIsBuffer(int p0) { return gl.glIsBuffer(p0); }
    public boolean glIsEnabled(int p0) { return gl.glIsEnabled(p0); }
    public boolean glIsTexture(int p0) { return gl.glIsTexture(p0); }
    public void glNormalPointer(int p0, int p1, int p2) { gl.glNormalPointer(p0, p1, p2); }
    public void glPointParameterf(int p0, float p1) { gl.glPointParameterf(p0, p1); }
    public void glPointParameterfv(int p0, float[] p1, int p2) { gl.glPointParameterfv(p0, p1, p2); }
    public void glPointParameterfv(int p0, FloatBuffer p1) { gl.glPointParameterfv(p0, p1); }
    public void glPointParameterx(int p0, int p1) { gl.glPointParameterx(p0, p1); }
    public void glPointParameterxv(int p0, int[] p1, int p2) { gl.glPointParameterxv(p0, p1, p2); }
    public void glPointParameterxv(int p0, IntBuffer p1) { gl.glPointParameterxv(p0, p1); }
    public void glPointSizePointerOES(int p0, int p1, Buffer p2) { gl.glPointSizePointerOES(p0, p1, p2); }
    /**
     * Offset form: texture coordinates are read from the bound array buffer.
     */
    public void glTexCoordPointer(int p0, int p1, int p2, int p3) { gl.glTexCoordPointer(p0, p1, p2, p3); }
    public void glTexEnvi(int p0, int p1, int p2) { gl.glTexEnvi(p0, p1, p2); }
    public void glTexEnviv(int p0, int p1, int[] p2, int p3) { gl.glTexEnviv(p0, p1, p2, p3); }
    public void glTexEnviv(int p0, int p1, IntBuffer p2) { gl.glTexEnviv(p0, p1, p2); }
    public void glTexParameterfv(int p0, int p1, float[] p2, int p3) { gl.glTexParameterfv(p0, p1, p2, p3); }
    public void glTexParameterfv(int p0, int p1, FloatBuffer p2) { gl.glTexParameterfv(p0, p1, p2); }
    public void glTexParameteri(int p0, int p1, int p2) { gl.glTexParameteri(p0, p1, p2); }
    public void glTexParameteriv(int p0, int p1, int[] p2, int p3) { gl.glTexParameteriv(p0, p1, p2, p3); }
    public void glTexParameteriv(int p0, int p1, IntBuffer p2) { gl.glTexParameteriv(p0, p1, p2); }
    public void glTexParameterxv(int p0, int p1, int[] p2, int p3) { gl.glTexParameterxv(p0, p1, p2, p3); }
    public void glTexParameterxv(int p0, int p1, IntBuffer p2) { gl.glTexParameterxv(p0, p1, p2); }
    /**
     * Offset form: vertex positions are read from the bound array buffer.
     */
    public void glVertexPointer(int p0, int p1, int p2, int p3) { gl.glVertexPointer(p0, p1, p2, p3); }
}
