// Run by gmavenplus in generate-sources: Maven puts no AAR on a class path and has no Android
// resource step, so this unpacks each AAR's jars into the class output, runs Debian's aapt over the
// app's and the AARs' res/ (R.java and the resources APK), and writes Robolectric's config.
import java.util.zip.ZipFile

def build = project.build.directory
def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            def f = new File(dest, e.name)
            f.parentFile.mkdirs()
            f.bytes = z.getInputStream(e).bytes
        }
    }
}
def resDirs = []
def packages = [] as Set
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(build, "aar/${a.groupId}.${a.artifactId}")
    unzip(a.file, dir)
    def classes = new File(a.scope == 'test' ? project.build.testOutputDirectory : project.build.outputDirectory)
    dir.eachFileRecurse { if (it.name.endsWith('.jar')) unzip(it, classes) }
    def res = new File(dir, 'res')
    if (res.exists()) {
        // aapt v1 rejects aapt2's <id name="x"/>
        res.eachFileRecurse { if (it.name.endsWith('.xml')) it.text = it.text.replace('<id name=', '<item type="id" name=') }
        resDirs << res
        def m = new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/
        if (m) packages << m[0][1]
    }
}
def base = project.basedir
def gen = new File(build, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen, '-F', "$build/resources.ap_",
           '-S', "$base/src/main/res"] + resDirs.collectMany { ['-S', it] } + ['--extra-packages', packages.join(':')]
def aapt = cmd*.toString().execute()
aapt.waitForProcessOutput(System.out, System.err)
if (aapt.exitValue() != 0) throw new IllegalStateException('aapt failed')
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot("$base/stubs")

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.rensania.callclient
"""
