package com.ralnevel.sdk.core;

/**
 * Class containing two separate interfaces, for use by Module
 * or internal by ShaderManager
 */
public interface IShader {
    /**
     * Driven by ShaderManager: executeDrawCall once per queued token, clearData after each drawn
     * frame, destroy when the caches are cleared.
     */
    interface Impl {
        /**
         * Notify the shader to clear the data used by a frame
         */
        void clearData();

        /**
         * Actual operation Gpu draw track
         * @param token Data source, as required by each department to determine
         */
        void executeDrawCall(int token);

        /**
         * Destroy the Shader and its resources
         */
        void destroy();
    }
    
    /**
     * The side used by modules, which wrap their uploads in uploadBegin and uploadEnd.
     */
    interface User {
        /**
         * Start changing a series of based on this shader
         * render operation.
         */
        void uploadBegin();

        /**
         * End changing a series of change operations based on this shader.
         */
        void uploadEnd();
    }
}
