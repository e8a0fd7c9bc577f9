/*
 * A command-line entry point that builds pass.pkpass in the store directory from the arguments
 * described below and prints its path.
 */
package com.oblera.passbook.example;

import com.googlecode.totallylazy.Strings;
import com.oblera.passbook.PassGenerator;

import java.io.File;

/**
 * Arguments: store directory, PKCS#12 classpath resource, its password, a pass.json file, then
 * image files. The images are deleted once zipped.
 */
public class MakePass {

    public static void main(String[] args) {
        // Fewer than four arguments makes this size negative and throws before anything is
        // written.
        File[] images = new File[args.length - 4];
        for (int i = 0; i < images.length; i++) {
            images[i] = new File(args[i + 4]);
        }
        PassGenerator passGenerator = new PassGenerator(new File(args[0]), args[1], args[2]);
        File pass = passGenerator.generatePass("pass.pkpass", Strings.toString(new File(args[3])), images);
        System.out.println(pass.getPath());
    }
}
