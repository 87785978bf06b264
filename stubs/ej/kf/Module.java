package ej.kf;

// Stand-in: the platform's module, the kernel or a feature.
public class Module {
}
